/*
 * Inflates the Mine tab's layout with no parent and keeps its root and the ViewGroup that ad views
 * go into, so callers need not look them up.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalreno.castscreen.R;

/**
 * Binding of fragment_mine, the Mine tab.
 */
public final class MineBinding {

    private final View root;
    public final ViewGroup adContainer;

    private MineBinding(View root) {
        this.root = root;
        adContainer = root.findViewById(R.id.ad_container);
    }

    public static MineBinding inflate(LayoutInflater inflater) {
        return new MineBinding(inflater.inflate(R.layout.fragment_mine, null, false));
    }

    public View getRoot() {
        return root;
    }
}
