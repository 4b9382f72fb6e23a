package app.feedback;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.android.cast.dlna.core.ICast;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ads.AdManager;

/**
 * The app's shared jobs: feedback, debounce of taps, analytics, rewarded ads and cast media.
 */
public final class AppUtils {

    /**
     * The feedback server; system property "feedback.url" points it elsewhere.
     */
    public static final String FEEDBACK_URL = "https://feedback.example/api/feedback";

    private static final long TAP_INTERVAL = 500;
    private static long lastTap = -TAP_INTERVAL;

    private AppUtils() {
    }

    /**
     * True for a tap that comes within TAP_INTERVAL ms of the last one let through.
     */
    public static boolean isWithinInterval() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTap < TAP_INTERVAL) {
            return true;
        }
        lastTap = now;
        return false;
    }

    /**
     * Analytics stand-in: the event is only logged.
     */
    public static void reportFragmentState(Fragment fragment, String event, String value) {
        Log.i("analytics", fragment.getClass().getSimpleName() + " " + event + " " + value);
    }

    public static void reportActivityState(QXActivity activity, String event, String value) {
        activity.trackEvent(event + " " + value);
    }

    /**
     * Shows the rewarded ad of the key: onMessage when it shows, onResult once it was watched.
     */
    public static void checkRewardedAd(Fragment fragment, String key, ResultCallback<String> callback) {
        boolean shown = AdManager.getInstance().showRewardAd(key, rewarded -> {
            if (rewarded) {
                callback.onResult(key);
            }
        });
        if (shown) {
            callback.onMessage(key);
        }
    }

    /**
     * The item that a renderer fetches from the media server for the picked Uri (type 1 image,
     * 2 video, 3 audio), and the status text to show while it is cast.
     */
    public static Pair<ICast, String> resolveCastMedia(Context context, int type, Uri uri, String baseUrl) {
        String url = baseUrl + "/" + Uri.encode(uri.toString());
        String kind = type == 1 ? "图片" : type == 2 ? "视频" : "音频";
        return new Pair<>(() -> url, "正在投屏" + kind + "：" + uri.getLastPathSegment());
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
            ThreadUtils.runOnUiThread(() -> callback.onResult(result));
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
