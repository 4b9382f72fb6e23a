package app.binding;

import android.view.View;
import android.widget.TextView;

import com.dalreno.castscreen.R;

/**
 * Binding of layout_title: the back view and the title text.
 */
public final class LayoutTitleBinding {

    public final View back;
    public final TextView text;

    public LayoutTitleBinding(View root) {
        back = root.findViewById(R.id.back);
        text = root.findViewById(R.id.title_text);
    }
}
