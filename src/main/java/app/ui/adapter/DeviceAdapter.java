/*
 * Keeps the found devices in arrival order in a list that backs the RecyclerView. DLNACastManager
 * callbacks add and remove entries and notify only the row that changed, and binding sets each
 * row's text and click handler. The listener can be swapped through the setter and may be null;
 * each callback checks it when it fires.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.dalreno.castscreen.R;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of renderers found: a row with each one's name, each listed once. It hears of them
 * from DLNACastManager and tells its listener of a new one and of a tapped row.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder>
        implements DLNACastManager.DeviceListener {

    public interface OnDeviceListener {
        void onDeviceSelected(Device<?, ?, ?> device);

        void onDeviceAdded(Device<?, ?, ?> device);
    }

    private final Activity activity;
    private final List<Device<?, ?, ?>> devices = new ArrayList<>();
    private OnDeviceListener listener;

    public DeviceAdapter(Activity activity, OnDeviceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each row's click handler captures the device bound now. A rebind for another position
        // replaces the handler, so a recycled row reports the device it currently shows.
        Device<?, ?, ?> device = devices.get(position);
        ((TextView) holder.itemView).setText(device.getDetails().getFriendlyName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeviceSelected(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onDeviceAdded(Device<?, ?, ?> device) {
        // Duplicates are found with equals, so a device announced twice keeps one row, and the
        // listener hears of it only the first time.
        if (devices.contains(device)) {
            return;
        }
        devices.add(device);
        // The device is appended at the end, so the new row's position is size minus one; for
        // example, the third device goes to position 2.
        notifyItemInserted(devices.size() - 1);
        if (listener != null) {
            listener.onDeviceAdded(device);
        }
    }

    @Override
    public void onDeviceRemoved(Device<?, ?, ?> device) {
        int position = devices.indexOf(device);
        if (position >= 0) {
            devices.remove(position);
            notifyItemRemoved(position);
        }
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
