/*
 * Inflates the device search screen and keeps its views: a title bar, a refresh view, an empty
 * state with retry and help, a searching state and the list of devices. EmptyView and Searching
 * keep their own root, so a caller can show or hide each state as one view; TitleBar has no root
 * of its own.
 */
package app.cast.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalreno.castscreen.R;

/**
 * Binding of activity_search, the device search screen.
 */
public final class SearchActivityBinding {

    private final View root;
    public final TitleBar titleBar;
    public final View ivRefresh;
    public final EmptyView emptyView;
    public final Searching vgSearching;
    public final RecyclerView rvDevices;

    private SearchActivityBinding(View root) {
        this.root = root;
        // TitleBar is given the screen's root, so its ids are searched across the whole screen
        // rather than within one included view.
        titleBar = new TitleBar(root);
        ivRefresh = root.findViewById(R.id.iv_refresh);
        // The retry and help lookups run only inside empty_view, so those ids must sit in that
        // included view.
        emptyView = new EmptyView(root.findViewById(R.id.empty_view));
        vgSearching = new Searching(root.findViewById(R.id.vg_searching));
        rvDevices = root.findViewById(R.id.rv_devices);
    }

    public static SearchActivityBinding inflate(LayoutInflater inflater) {
        return new SearchActivityBinding(inflater.inflate(R.layout.activity_search, null, false));
    }

    public View getRoot() {
        return root;
    }

    public static final class TitleBar {
        public final TextView tvTitle;
        public final View ivBack;

        TitleBar(View root) {
            tvTitle = root.findViewById(R.id.tv_title);
            ivBack = root.findViewById(R.id.iv_back);
        }
    }

    public static final class EmptyView {
        private final View root;
        public final View retry;
        public final View help;

        EmptyView(View root) {
            this.root = root;
            retry = root.findViewById(R.id.tv_retry);
            help = root.findViewById(R.id.tv_help);
        }

        public View getRoot() {
            return root;
        }
    }

    public static final class Searching {
        private final View root;

        Searching(View root) {
            this.root = root;
        }

        public View getRoot() {
            return root;
        }
    }
}
