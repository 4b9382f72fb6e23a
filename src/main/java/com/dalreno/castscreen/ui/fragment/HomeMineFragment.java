/*
 * Hosts the "mine" tab. It inflates its layout, shows a banner ad, and on first creation places a
 * preference-based settings screen and a VIP info fragment into two child containers. The
 * savedInstanceState check stops the child fragments from being added twice after recreation, when
 * the child fragment manager restores them itself. SettingsFragment loads its preferences from XML
 * and opens the help page when the help_center preference is clicked.
 */
package com.dalreno.castscreen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.binding.MineBinding;
import app.feedback.AppUtils;
import module.vip.VipInfoFragment;

import com.dalreno.castscreen.R;
import com.draveto.module.smartapp.app.QXActivity;
import com.draveto.module.smartapp.app.QXFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;

public class HomeMineFragment extends QXFragment {

    public MineBinding binding;

    public HomeMineFragment() {
        super(0);
    }

    public static HomeMineFragment newInstance() {
        return new HomeMineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MineBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings, new SettingsFragment())
                    .commit();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.cl_vip_info, VipInfoFragment.newInstance())
                    .commit();
        }

        getAdManager().showBanner("ad_banner_mirror", binding.adContainer);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        private boolean onHelpClicked(Preference preference) {
            // The host activity must be a QXActivity, or this cast throws ClassCastException.
            AppUtils.reportActivityState((QXActivity) requireActivity(), "um_event_click_help", "HRLP_CENTER_FROM_FILE");

            Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name", WebPageFragment.class.getName());
            intent.putExtra("extra_url", "https://docs.example/help/touping_help.html");
            startActivity(intent);
            // Returning true marks the click as handled.
            return true;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.fragment_mine_settings, rootKey);

            Preference helpCenter = findPreference("help_center");
            // findPreference returns null if the XML has no help_center key, and then no listener
            // is attached.
            if (helpCenter != null) {
                helpCenter.setOnPreferenceClickListener(this::onHelpClicked);
            }
        }

    }
}
