/*
 * Shows the screen-mirroring tab with two buttons. The miracast button runs the rewarded-ad check
 * and then calls MiracastLauncher.open; the help button opens the help web page in
 * SmartFragmentActivity. Listeners are attached in onCreateView. onViewCreated registers on the
 * message bus for wifi-name updates, shows a banner and preloads the reward ad, so the ad may be
 * ready by the first tap. onDestroyView unregisters from the bus.
 */
package com.dalreno.castscreen.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feedback.AppUtils;
import app.feedback.ResultCallback;
import app.binding.MirrorCastBinding;
import app.mirror.MiracastLauncher;
import common.util.MessageBus;
import module.vip.VipEntry;

import com.dalreno.castscreen.R;
import com.draveto.module.smartapp.app.QXFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;

public class HomeMirrorCastFragment extends QXFragment implements View.OnClickListener {

    public MirrorCastBinding binding;

    public HomeMirrorCastFragment() {
        super(0);
    }

    public static HomeMirrorCastFragment newInstance() {
        return new HomeMirrorCastFragment();
    }

    public final void initListeners() {
        binding.btnMiracast.setOnClickListener(this);
        binding.btnHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps within AppUtils' interval are dropped, so a double tap cannot start two ad checks.
        if (AppUtils.isWithinInterval()) {
            //禁止快速点击
            return;
        }
        switch (v.getId()) {
            case R.id.btn_miracast:
                // onMessage reports that the ad was shown, and onResult reports success and opens
                // mirroring. No device check is done here, unlike the media casting flow.
                AppUtils.checkRewardedAd(this, "ad_reward_miracast",
                        new ResultCallback<String>() {
                            @Override
                            public void onMessage(String msg) {
                                AppUtils.reportFragmentState(HomeMirrorCastFragment.this, "um_event_miracast", "CAST_SHOW_REWARD_AD");
                            }

                            @Override
                            public void onResult(String result) {
                                AppUtils.reportFragmentState(HomeMirrorCastFragment.this, "um_event_miracast", "CAST_SUCCESS");
                                MiracastLauncher.open(getContext());
                            }
                        });

                break;
            case R.id.btn_help: {
                AppUtils.reportFragmentState(this, "um_event_click_help", "HRLP_CENTER_FROM_MIRROR");

                Intent intent = new Intent(getContext(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", WebPageFragment.class.getName());
                intent.putExtra("extra_url", "https://docs.example/help/touping_help.html");
                startActivity(intent);
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MirrorCastBinding.inflate(getLayoutInflater());
        initListeners();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageBus.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the VIP entry view on every start.
        VipEntry.bind(getActivity(), binding.header.vipEntry);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MessageBus.register(this);

        getAdManager().showBanner("ad_banner_mirror", binding.adContainer);
        // Preloads the same ad key that checkRewardedAd uses in onClick.
        getAdManager().preloadRewardAd("ad_reward_miracast");
    }

    @MessageBus.Receive("TAG_WIFI_CHANGE_EVENT")
    public void setWifiInfo(String wifiName) {
        Log.i("bus", "HomeMirrorCastFragment setWifiInfo()--wifiName:" + wifiName);
        // The header shows the name as "WIFI: <name>".
        binding.header.tvWifi.setText(String.format("WIFI: %s", wifiName));
    }
}
