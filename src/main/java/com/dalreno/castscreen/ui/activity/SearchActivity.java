/*
 * Screen that searches for DLNA devices, lists them, and hands the chosen one to the rest of the
 * app through MessageBus before closing. onCreate builds the list and adapter, then registers the
 * adapter as device listener and binds the cast service; onRelease cancels pending work and undoes
 * both. A delayed runnable posted on the list decides, once searchTimeout has passed, whether to
 * replace the searching view with an empty state. startSearch reposts it each time a search
 * restarts, and the refresh icon rotates until that check runs.
 */
package com.dalreno.castscreen.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.feedback.AppUtils;
import app.cast.screen.databinding.SearchActivityBinding;
import app.ui.adapter.DeviceAdapter;
import common.util.MessageBus;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.dalreno.castscreen.R;
import com.dalreno.castscreen.base.BaseActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;

import org.fourthline.cling.model.meta.Device;

public class SearchActivity extends BaseActivity implements
        View.OnClickListener {

    public DeviceAdapter deviceAdapter;
    public DLNACastManager castController;
    public ObjectAnimator refreshAnimator;
    public SearchActivityBinding binding;
    public Runnable emptyViewRunnable;
    /**
     * Search window in milliseconds. It sets the empty-state delay, and divided by 1000 it gives
     * the seconds passed to search.
     */
    public long searchTimeout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SearchActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must be set before initViews, which posts the empty-view check with this delay.
        searchTimeout = 30000;
        // initViews must come first: initDlna registers deviceAdapter, which only exists once
        // initViews has created it.
        initViews();
        initDlna();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Dropping the pending check keeps it from touching views after the screen is released.
        if (emptyViewRunnable != null) {
            binding.rvDevices.removeCallbacks(emptyViewRunnable);
            emptyViewRunnable = null;
        }
        // Any exception from cancelling, including a null animator, is swallowed so that the
        // listener and service below are still released.
        try {
            refreshAnimator.cancel();
            refreshAnimator = null;
        } catch (Exception ignore) {
        }
        castController.unregisterListener(deviceAdapter);
        castController.unbindCastService(this);
    }

    public final void initDlna() {
        castController = DLNACastManager.getInstance();
        castController.registerDeviceListener(deviceAdapter);
        castController.bindCastService(this);
        startRefreshAnimation();
    }

    public final void initViews() {
        binding.titleBar.tvTitle.setText("连接设备");
        binding.titleBar.ivBack.setOnClickListener(this);
        binding.ivRefresh.setOnClickListener(this);
        binding.emptyView.retry.setOnClickListener(this);
        binding.emptyView.help.setOnClickListener(this);

        deviceAdapter = new DeviceAdapter(this, null);
        deviceAdapter.setOnDeviceListener(new DeviceAdapter.OnDeviceListener() {
            @Override
            public void onDeviceSelected(Device<?, ?, ?> device) {
                // A null selection is ignored and the screen stays open.
                if (device == null) return;

                trackEvent("um_event_link_device");
                // Subscribers to this tag receive the Device; finish then closes the search
                // screen.
                MessageBus.post("TAG_CONNECT_DEVICE", device);
                finish();
            }

            @Override
            public void onDeviceAdded(Device<?, ?, ?> device) {
                // Any found device hides both the searching and empty views so the list is
                // visible.
                binding.vgSearching.getRoot().setVisibility(View.GONE);
                binding.emptyView.getRoot().setVisibility(View.GONE);

                // Posts the check again after another full timeout; since the searching view is
                // now hidden, checkEmptyView will only stop the animation and return.
                if (emptyViewRunnable != null) {
                    binding.rvDevices.postDelayed(
                            emptyViewRunnable,
                            searchTimeout);
                }
            }
        });
        binding.rvDevices.setLayoutManager(new LinearLayoutManager(this));
        binding.rvDevices.setAdapter(deviceAdapter);

        // Kept in a field so this exact instance can later be passed to removeCallbacks.
        emptyViewRunnable =
                this::checkEmptyView;
        binding.rvDevices.postDelayed(emptyViewRunnable,
                searchTimeout);
    }

    /**
     * Runs on the UI thread after searchTimeout. It always stops the refresh animation, but shows
     * the empty view only if the searching view is still visible, meaning no device was added
     * since the search started.
     */
    private void checkEmptyView() {
        stopRefreshAnimation();

        boolean searchingGone = binding.vgSearching.getRoot()
                .getVisibility() == View.GONE;
        Log.i("DLNA", "setEmptyViewRunnable,vgSearching visible:" +
                !searchingGone);
        if (searchingGone) return;
        binding.vgSearching.getRoot().setVisibility(View.GONE);
        binding.emptyView.getRoot().setVisibility(View.VISIBLE);
    }

    public final void startSearch() {
        binding.vgSearching.getRoot().setVisibility(View.VISIBLE);
        startRefreshAnimation();
        binding.emptyView.getRoot().setVisibility(View.GONE);

        // With the default 30000 ms this requests a 30-second search.
        castController.search(null, (int) (searchTimeout / 1000));
        // Removing before reposting leaves one pending check, timed from this search rather than
        // an earlier one.
        binding.rvDevices.removeCallbacks(emptyViewRunnable);
        binding.rvDevices.postDelayed(
                emptyViewRunnable,
                searchTimeout
        );
    }

    public void startRefreshAnimation() {
        // Created once and reused: one full 0 to 360 degree turn per second, repeating until
        // ended.
        if (refreshAnimator == null) {
            refreshAnimator = ObjectAnimator.ofFloat(binding.ivRefresh, "rotation", 0f, 360f);
            refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
            refreshAnimator.setDuration(1000);
        }
        refreshAnimator.start();
    }

    public void stopRefreshAnimation() {
        if (refreshAnimator != null) {
            // end jumps to the final 360 degree value, which matches the starting angle visually.
            refreshAnimator.end();
        }
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isWithinInterval()) return;

        switch (v.getId()) {
            // The refresh icon and the retry button both restart the search.
            case R.id.iv_refresh:
            case R.id.tv_retry:
                startSearch();
                trackEvent("um_event_search_device");
                break;
            case R.id.tv_help:
                AppUtils.reportActivityState(this, "um_event_click_help", "HRLP_CENTER_FROM_FILE");
                // The help page is shown by SmartFragmentActivity hosting WebPageFragment,
                // selected through the class-name and url extras.
                Intent helpIntent = new Intent(this, SmartFragmentActivity.class);
                helpIntent.putExtra("extra_fragment_class_name",
                        WebPageFragment.class.getName());
                helpIntent.putExtra("extra_url",
                        "https://help.example/help/touping_help.html");
                startActivity(helpIntent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
