/*
 * Hosts three home tabs in a ViewPager2 and broadcasts the current Wi-Fi name. onCreate resets the
 * shared cache map and builds the pager. Building the pager also registers a network listener and
 * requests permissions. onCreate then preloads the exit interstitial. Network changes, permission
 * results and the return from location settings all call updateWifiName, which reads the SSID on
 * an IO thread and posts it to MessageBus on the main thread. The listener is removed in the
 * inherited one-time release.
 */
package com.dalreno.castscreen.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ads.callback.AdCallback;
import app.binding.TabItemBinding;
import app.binding.TabPagerBinding;
import common.util.MessageBus;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dalreno.castscreen.base.BaseActivity;
import com.dalreno.castscreen.ui.fragment.HomeMediaCastFragment;
import com.dalreno.castscreen.ui.fragment.HomeMineFragment;
import com.dalreno.castscreen.ui.fragment.HomeMirrorCastFragment;
import com.dalreno.castscreen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends BaseActivity {

    public String[] tabTitles;
    public int[] tabIcons;
    public TabPagerBinding binding;

    /**
     * Static, so it outlives any one instance; onCreate clears it so each new main screen starts
     * with an empty map.
     */
    public static Map<String, Long> cacheMap;

    /**
     * Creates the map lazily after a reset and returns that same instance on later calls.
     */
    public static Map<String, Long> getCacheMap() {
        if (cacheMap == null) {
            cacheMap = new HashMap<>();
        }
        return cacheMap;
    }

    /**
     * Titles and icons are parallel arrays indexed by tab position; the adapter count and tab
     * views both read them, so they must keep the same length and order.
     */
    public final void setupViewPager() {
        tabTitles = new String[]{
                getString(R.string.home_video_cast_name),
                getString(R.string.home_mirror_cast_name),
                getString(R.string.home_mine_name)
        };
        tabIcons = new int[]{
                R.mipmap.tab1,
                R.mipmap.tab2,
                R.mipmap.tab3
        };
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Positions only run from 0 to 2 because getItemCount returns the three titles, so
                // the null default is not reached.
                Fragment fragment = null;
                if (position == 0) {
                    fragment = HomeMediaCastFragment.newInstance();
                } else if (position == 1) {
                    fragment = HomeMirrorCastFragment.newInstance();
                } else if (position == 2) {
                    fragment = HomeMineFragment.newInstance();
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return tabTitles.length;
            }
        };
        binding.pager.setAdapter(adapter);

        // The mediator makes one tab per adapter item, using createTabView for each; attach needs
        // the adapter already set.
        new TabLayoutMediator(binding.tabs, binding.pager,
                (tab, position) -> configureTab(tab, position)).attach();

        /*监控网络变化， wifi开启关闭，wifi 名称变化*/
        initNetworkListener();

    }

    /**
     * Registered in setupViewPager and unregistered in onRelease.
     */
    public NetworkUtils.OnNetworkStatusChangedListener networkListener;

    /**
     * Kept in a field so onRelease can unregister this same instance. Only a Wi-Fi connection
     * triggers a refresh, but any disconnect does.
     */
    public void initNetworkListener() {
        NetworkUtils.registerNetworkStatusChangedListener(networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                if (networkType == NetworkUtils.NetworkType.NETWORK_WIFI) {
                    updateWifiName();
                }
            }

            @Override
            public void onDisconnected() {
                updateWifiName();
            }
        });

        // Both permission outcomes refresh the Wi-Fi name.
        requestPermissions();
    }

    /*检测能否获取wifi名称*/
    public boolean checkLocationEnabled() {
        // Below API 28 the check is skipped and reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; when it is off, a dialog offers location settings and
        // false is returned at once, before the user chooses.
        boolean locationEnabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (locationEnabled) return true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("获取WIFI名称需要打开位置信息")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Uses locationRequestCode so that onActivityResult refreshes the name on
                        // return, whatever the result code.
                        startActivityForResult(intent, locationRequestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return false;
    }

    public final int locationRequestCode = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationRequestCode == requestCode) {
            updateWifiName();
        }
    }

    public final void requestPermissions() {

        List<String> permissions = new ArrayList<>();
        // READ_PHONE_STATE is always requested; fine location is added only from API 28, the same
        // level that checkLocationEnabled checks from.
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        PermissionUtils.permission(permissions.toArray(new String[0])).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // While stateSaved is true, the callbacks skip the dialog and the refresh; it is
                // set in onSaveInstanceState and cleared in onRestoreInstanceState.
                if (stateSaved) return;
                checkLocationEnabled();
                updateWifiName();
            }

            @Override
            public void onDenied() {
                if (stateSaved) return;
                checkLocationEnabled();
                updateWifiName();
            }
        }).request();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TabPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Clearing before recreating gives this instance a fresh empty map, even if an earlier
        // instance filled the static one.
        cacheMap = null;
        getCacheMap();

        setupViewPager();

        // Preloaded under the same key that onBackPressed uses to show it.
        getAdManager().preloadInterstitial("ad_interstitial_exit_app");
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Runs once through BaseActivity.release, so the listener is removed only once.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("mainactivity", "onPause");
    }

    public boolean stateSaved = false;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("mainactivity", "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("mainactivity", "onStop");
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(createTabView(position));
    }

    public final View createTabView(int position) {
        TabItemBinding tabItemBinding = TabItemBinding.inflate(getLayoutInflater());
        TextView view = tabItemBinding.getRoot();
        tabItemBinding.title.setText(tabTitles[position]);

        Drawable drawable = getDrawable(tabIcons[position]);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
        // size; without this the icon gets empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tabItemBinding.title.setCompoundDrawables(null, drawable, null, null);
        return view;
    }

    @Override
    public void onBackPressed() {
        // If the exit ad shows, back handling waits for its completion callback, whatever the
        // result; if it cannot show, back proceeds at once.
        boolean showed = getAdManager().showInterstitial("ad_interstitial_exit_app", new AdCallback() {
            @Override
            public void onComplete(boolean result) {
                // The qualified super call runs the base back handling from inside the callback
                // instead of re-entering this override.
                MainActivity.super.onBackPressed();
            }
        });
        if (!showed) {
            super.onBackPressed();
        }
    }


    // Wifi
    public WifiManager wifiManager;

    public void updateWifiName() {
        // Works off the main thread; the fixed texts for Wi-Fi off and for not connected are
        // posted the same way as a real SSID.
        ThreadUtils.getIoPool().execute(new Runnable() {
            @Override
            public void run() {
                String ssid;
                if (!NetworkUtils.getWifiEnabled()) {
                    ssid = "未开启";
                } else if (!NetworkUtils.isWifiConnected()) {
                    ssid = "未连接";
                } else {
                    if (wifiManager == null) {
                        // Fetched once from the application context and cached for later calls.
                        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    ssid = Objects.requireNonNull(wifiManager).getConnectionInfo().getSSID();
                }
                Log.i("bus", "WIFI name:" + ssid);
                String wifiName = ssid;
                binding.pager.post(new Runnable() {
                    @Override
                    public void run() {
                        // getSSID returns the name in double quotes, so they are stripped: a name
                        // quoted as "Home" becomes Home. Posting through the pager runs this on
                        // the main thread.
                        MessageBus.post("TAG_WIFI_CHANGE_EVENT", wifiName.replace("\"", ""));
                    }
                });
            }
        });
    }
}
