/*
 * Inflates the about screen's layout with no parent and keeps its root, the title bar, wrapped in
 * a LayoutTitleBinding whose lookups run inside the included title view, and the body TextView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalreno.castscreen.R;

/**
 * Binding of activity_about.
 */
public final class TitleBinding {

    private final View root;
    public final LayoutTitleBinding title;
    public final TextView text;

    private TitleBinding(View root) {
        this.root = root;
        title = new LayoutTitleBinding(root.findViewById(R.id.title));
        text = root.findViewById(R.id.text);
    }

    public static TitleBinding inflate(LayoutInflater inflater) {
        return new TitleBinding(inflater.inflate(R.layout.activity_about, null, false));
    }

    public View getRoot() {
        return root;
    }
}
