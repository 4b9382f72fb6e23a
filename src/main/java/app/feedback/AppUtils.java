package app.feedback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The app's shared jobs: feedback, debounce of taps, analytics, rewarded ads and cast media.
 */
public final class AppUtils {

    /**
     * The feedback server; system property "feedback.url" points it elsewhere.
     */
    public static final String FEEDBACK_URL = "https://feedback.example/api/feedback";

    private AppUtils() {
    }

    /**
     * Posts the text and the contact to the feedback server off the main thread; the callback
     * gets the server's answer, or the error's message, on the main thread.
     */
    public static void sendFeedback(String text, String contact, ResultCallback<String> callback) {
        ThreadUtils.getIoPool().execute(() -> {
            String answer;
            try {
                String body = "content=" + URLEncoder.encode(text, "UTF-8")
                        + "&contact=" + URLEncoder.encode(contact, "UTF-8");
                answer = post(System.getProperty("feedback.url", FEEDBACK_URL), body);
            } catch (IOException e) {
                Log.e("feedback", "send failed", e);
                answer = String.valueOf(e.getMessage());
            }
            String result = answer;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(ConvertUtils.inputStream2Bytes(in), StandardCharsets.UTF_8);
        }
    }
}
