package app.binding;

import android.view.View;
import android.widget.TextView;

import com.dalreno.castscreen.R;

/**
 * Binding of layout_header: the Wi-Fi name and the VIP entry.
 */
public final class LayoutHeaderBinding {

    public final TextView tvWifi;
    public final TextView vipEntry;

    public LayoutHeaderBinding(View root) {
        tvWifi = root.findViewById(R.id.tv_wifi);
        vipEntry = root.findViewById(R.id.vip_entry);
    }
}
