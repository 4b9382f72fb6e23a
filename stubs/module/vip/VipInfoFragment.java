/*
 * Stand-in for the VIP (billing) module's info panel (not rebuilt here): always unpaid.
 */
package module.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class VipInfoFragment extends Fragment {

    public static VipInfoFragment newInstance() {
        return new VipInfoFragment();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView info = new TextView(requireContext());
        info.setPadding(48, 48, 48, 48);
        info.setText("VIP：未开通");
        return info;
    }
}
