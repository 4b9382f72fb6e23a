/*
 * Holds the views of the media cast tab, looked up once when the layout is inflated: the header,
 * the search and media picking buttons, the linked device panel, the searching and empty states,
 * the device list and an ad slot. The nested classes group the views of one area. Searching and
 * EmptyList keep their own root, so a caller can show or hide the whole area as one view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalreno.castscreen.R;

/**
 * Binding of fragment_media_cast, the media cast tab.
 */
public final class ListBinding {

    private final View root;
    public final LayoutHeaderBinding header;
    public final View btnSearch;
    public final View btnSelectImage;
    public final View btnSelectVideo;
    public final View btnSelectAudio;
    public final LinkedDevice linkedDevice;
    public final Searching searching;
    public final EmptyList emptyList;
    public final RecyclerView rvDevices;
    public final ViewGroup adContainer;

    private ListBinding(View root) {
        this.root = root;
        // The header binding is built from the included header view, so its lookups search only
        // inside it.
        header = new LayoutHeaderBinding(root.findViewById(R.id.header));
        btnSearch = root.findViewById(R.id.btn_custom_device_retry);
        btnSelectImage = root.findViewById(R.id.btn_select_img);
        btnSelectVideo = root.findViewById(R.id.btn_select_video);
        btnSelectAudio = root.findViewById(R.id.btn_select_audio);
        // LinkedDevice is given the whole tab's root, so its ids are searched across the tab; only
        // the device name is searched inside layout_linked.
        linkedDevice = new LinkedDevice(root);
        searching = new Searching(root.findViewById(R.id.searching));
        emptyList = new EmptyList(root.findViewById(R.id.empty_list));
        rvDevices = root.findViewById(R.id.rv_devices);
        adContainer = root.findViewById(R.id.ad_container);
    }

    public static ListBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller places getRoot() itself.
        return new ListBinding(inflater.inflate(R.layout.fragment_media_cast, null, false));
    }

    public View getRoot() {
        return root;
    }

    public static final class LinkedDevice {
        public final View layoutLinked;
        public final TextView tvDeviceName;
        public final TextView tvCastStatus;
        public final View btnChangeDevice;
        public final View btnDisconnect;

        LinkedDevice(View root) {
            layoutLinked = root.findViewById(R.id.layout_linked);
            // Looked up inside layoutLinked, so if layout_linked is not found this line throws a
            // NullPointerException.
            tvDeviceName = layoutLinked.findViewById(R.id.tv_device_name);
            tvCastStatus = root.findViewById(R.id.tv_cast_status);
            btnChangeDevice = root.findViewById(R.id.btn_device_disconnect);
            btnDisconnect = root.findViewById(R.id.btn_linkDeviceCancel);
        }
    }

    public static final class Searching {
        private final View root;
        public final TextView tvSearching;

        Searching(View root) {
            this.root = root;
            tvSearching = root.findViewById(R.id.tv_searching);
        }

        public View getRoot() {
            return root;
        }
    }

    public static final class EmptyList {
        private final View root;
        public final View btnRetry;
        public final View btnHelpCenter;

        EmptyList(View root) {
            this.root = root;
            btnRetry = root.findViewById(R.id.btn_retry);
            btnHelpCenter = root.findViewById(R.id.btn_help_center);
        }

        public View getRoot() {
            return root;
        }
    }
}
