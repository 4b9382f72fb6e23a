/*
 * Inflates dialog_input once and looks up its views, so callers reach the title bar, both text
 * fields and the confirm button as fields. The title gets its own binding, scoped to the included
 * title view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalreno.castscreen.R;

/**
 * Binding of dialog_input.
 */
public final class DialogInputBinding {

    private final View root;
    public final LayoutTitleBinding title;
    public final EditText inputFirst;
    public final EditText inputSecond;
    public final View confirmButton;

    private DialogInputBinding(View root) {
        this.root = root;
        title = new LayoutTitleBinding(root.findViewById(R.id.title));
        inputFirst = root.findViewById(R.id.input_first);
        inputSecond = root.findViewById(R.id.input_second);
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    public static DialogInputBinding inflate(LayoutInflater inflater) {
        // With no parent the view is not attached; the caller places getRoot() itself.
        return new DialogInputBinding(inflater.inflate(R.layout.dialog_input, null, false));
    }

    public View getRoot() {
        return root;
    }
}
