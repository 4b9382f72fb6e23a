/*
 * Inflates the web view screen's layout with no parent and keeps its root, the title bar wrapped
 * in a LayoutTitleBinding scoped to the included title view, and the WebView that shows the page.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.dalreno.castscreen.R;

/**
 * Binding of activity_webview.
 */
public final class WebViewBinding {

    private final View root;
    public final LayoutTitleBinding title;
    public final WebView webView;

    private WebViewBinding(View root) {
        this.root = root;
        title = new LayoutTitleBinding(root.findViewById(R.id.title));
        webView = root.findViewById(R.id.web_view);
    }

    public static WebViewBinding inflate(LayoutInflater inflater) {
        return new WebViewBinding(inflater.inflate(R.layout.activity_webview, null, false));
    }

    public View getRoot() {
        return root;
    }
}
