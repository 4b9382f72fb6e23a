/*
 * Inflates the mirror tab's layout with no parent and keeps the views a caller works with: the
 * shared header, whose lookups run inside the included header view, the mirroring and help
 * buttons, and the ViewGroup for ads. The caller attaches getRoot() itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalreno.castscreen.R;

/**
 * Binding of fragment_mirror_cast, the mirror tab.
 */
public final class MirrorCastBinding {

    private final View root;
    public final LayoutHeaderBinding header;
    public final View btnMiracast;
    public final View btnHelp;
    public final ViewGroup adContainer;

    private MirrorCastBinding(View root) {
        this.root = root;
        header = new LayoutHeaderBinding(root.findViewById(R.id.header));
        btnMiracast = root.findViewById(R.id.btn_miracast);
        btnHelp = root.findViewById(R.id.btn_help);
        adContainer = root.findViewById(R.id.ad_container);
    }

    public static MirrorCastBinding inflate(LayoutInflater inflater) {
        return new MirrorCastBinding(inflater.inflate(R.layout.fragment_mirror_cast, null, false));
    }

    public View getRoot() {
        return root;
    }
}
