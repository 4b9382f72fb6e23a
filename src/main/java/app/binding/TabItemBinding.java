/*
 * Inflates one tab view. The cast in inflate needs tab_item's root to be a TextView, so the title
 * field and getRoot are the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalreno.castscreen.R;

/**
 * Binding of tab_item, whose root is the title TextView.
 */
public final class TabItemBinding {

    public final TextView title;

    private TabItemBinding(TextView title) {
        this.title = title;
    }

    public static TabItemBinding inflate(LayoutInflater inflater) {
        return new TabItemBinding((TextView) inflater.inflate(R.layout.tab_item, null, false));
    }

    public TextView getRoot() {
        return title;
    }
}
