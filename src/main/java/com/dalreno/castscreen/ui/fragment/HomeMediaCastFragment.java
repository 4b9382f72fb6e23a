/*
 * Lets the user pick a DLNA renderer found on the local network and cast a chosen image, video or
 * audio file to it. initViews builds the device list and arms a timeout that swaps the searching
 * view for an empty-list view. onViewCreated then registers on the message bus, binds the cast
 * service and starts a local media server whose base URL is used to serve picked files. A media
 * button asks for storage permission, and the grant is posted on the message bus back to
 * onSelectMediaPermission. A rewarded-ad check follows, then a document picker opens, and
 * onActivityResult casts the picked URI to currentDevice. onDestroyView undoes the bus
 * registration, pending view callbacks, listeners, service binding and media server.
 */
package com.dalreno.castscreen.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.feedback.AppUtils;
import app.feedback.ResultCallback;
import app.binding.ListBinding;
import app.ui.adapter.DeviceAdapter;
import common.util.MessageBus;
import module.vip.VipEntry;

import com.android.cast.dlna.core.ICast;
import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.control.ICastInterface;
import com.android.cast.dlna.dms.MediaServer;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.dalreno.castscreen.R;
import com.draveto.module.smartapp.app.QXFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;

public class HomeMediaCastFragment extends QXFragment implements View.OnClickListener {

    /**
     * The renderer chosen in the list. Null means no device is linked, which makes
     * onActivityResult skip casting and makes showNoDeviceDialog show its dialog. It is set by
     * onDeviceSelected and cleared by the disconnect and cancel buttons.
     */
    public Device<?, ?, ?> currentDevice;
    public DeviceAdapter deviceAdapter;
    /**
     * Text shown under the linked device after a cast succeeds. It is taken from the second
     * element of resolveCastMedia's result, and onSuccess falls back to a fixed success message
     * when it is empty.
     */
    public String castStatus;
    /**
     * Delayed task posted on the device list. After searchTimeout it replaces the searching view
     * with the empty-list view, but only if searching is still visible.
     */
    public Runnable emptyViewRunnable;
    public ListBinding binding;
    /**
     * Self-reposting task that animates the searching label. It is kept in a field so it can be
     * removed before a new one is posted, or when the animation stops.
     */
    public Runnable searchAnimRunnable;
    /**
     * Set in onCreateView to 30,000 ms before initViews posts emptyViewRunnable with it.
     * startSearch divides it by 1000, so the device search runs for 30 seconds.
     */
    public long searchTimeout; //搜索超时时间
    /**
     * Created and started in bindCastServices. Its base URL goes to resolveCastMedia so a picked
     * local file gets a URI the renderer can fetch. Its device is added to the cast manager and
     * removed again in onDestroyView.
     */
    public MediaServer mediaServer;

    public HomeMediaCastFragment() {
        super(0);
    }

    public static HomeMediaCastFragment newInstance() {
        return new HomeMediaCastFragment();
    }

    /**
     * Handles the picker result for request codes 1, 2 and 3, the same codes
     * onSelectMediaPermission passes to startActivityForResult. Any other code, no linked device,
     * a cancelled picker or missing data all end without casting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1 图片，2 视频，3 音频
        if (requestCode != 1
                && requestCode != 2
                && requestCode != 3) {
            return;
        }

        if (currentDevice == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The request code doubles as the media type here. The first element is the cast
            // object whose URI is sent to the renderer, and the second is the status text kept for
            // the cast success callback.
            Pair<ICast, String> castInfo = AppUtils.resolveCastMedia(getContext(), requestCode, uri, mediaServer.getBaseUrl());
            castStatus = castInfo.second;
            Log.i("DLNA", "uri:" + uri + ",CastObject uri:" + castInfo.first.getUri());
            // The outcome arrives at the CastEventListener registered in bindCastServices, which
            // shows the status and then calls play.
            DLNACastManager.getInstance().cast(currentDevice, castInfo.first);
        }
    }

    /**
     * Routes clicks from the buttons wired in initViews. A tap within AppUtils' interval is
     * dropped, so a double tap cannot start two searches or two permission requests.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isWithinInterval()) {
            //禁止快速点击
            return;
        }
        switch (v.getId()) {
            // Disconnecting clears the device and hides the linked panel and status, then searches
            // again so another device can be chosen.
            case R.id.btn_device_disconnect:
                reportEvent("um_event_change_device");
                currentDevice = null;
                binding.linkedDevice.layoutLinked.setVisibility(View.GONE);
                binding.linkedDevice.tvCastStatus.setVisibility(View.GONE);
                startSearch();
                break;
            // Same reset as disconnect, but without starting a new search.
            case R.id.btn_linkDeviceCancel:
                currentDevice = null;
                binding.linkedDevice.layoutLinked.setVisibility(View.GONE);
                binding.linkedDevice.tvCastStatus.setVisibility(View.GONE);
                break;
            // The media type 1, 2 or 3 passes unchanged through the permission grant, the bus
            // message and the picker request code.
            case R.id.btn_select_img:
                requestMediaPermission(1);
                break;
            case R.id.btn_select_video:
                requestMediaPermission(2);
                break;
            case R.id.btn_select_audio:
                requestMediaPermission(3);
                break;
            case R.id.btn_retry:
            case R.id.btn_custom_device_retry:
                startSearch();
                reportEvent("um_event_search_device");
                break;
            case R.id.btn_help_center: {
                AppUtils.reportFragmentState(this, "um_event_click_help", "HRLP_CENTER_FROM_FILE");

                // SmartFragmentActivity is told through extras which fragment class to host and
                // which page that fragment loads.
                Intent intent = new Intent(getContext(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", WebPageFragment.class.getName());
                intent.putExtra("extra_url", "https://docs.example/help/touping_help.html");
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is inflated without the container passed in, and its root becomes the
        // fragment's view.
        binding = ListBinding.inflate(getLayoutInflater());

        // Must be set before initViews, which posts emptyViewRunnable with this delay (30 * 1000 =
        // 30,000 ms).
        searchTimeout = 30 * 1000;
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Bus, pending view tasks, device listener, service binding and media server are released
        // in this order. The runnables are removed first so they no longer touch the binding after
        // the view is gone.
        super.onDestroyView();

        MessageBus.unregister(this);

        if (emptyViewRunnable != null) {
            binding.rvDevices.removeCallbacks(emptyViewRunnable);
            emptyViewRunnable = null;
        }
        if (searchAnimRunnable != null) {
            binding.searching.tvSearching.removeCallbacks(searchAnimRunnable);
            searchAnimRunnable = null;
        }

        DLNACastManager.getInstance().unregisterListener(deviceAdapter);
        DLNACastManager.getInstance().unbindCastService(getActivity());
        DLNACastManager.getInstance().removeMediaServer(mediaServer.getDevice());
        mediaServer.stop();
    }

    /**
     * Receives the message posted by requestMediaPermission's onGranted, with the media type as
     * payload. Each branch runs the rewarded-ad check with its own ad key. onMessage reports that
     * the ad was shown. onResult checks for a linked device, then opens the system document picker
     * for the matching MIME type, using the media type as request code.
     */
    @MessageBus.Receive("TAG_SELECT_MEDIA_PERMISSION")
    public void onSelectMediaPermission(final int mediaType) {
        Log.i("bus", "HomeMediaCastFragment onSelectMediaPermission:" + mediaType);
        if (mediaType == 1) {
            AppUtils.checkRewardedAd(this, "ad_reward_mirror_photo",
                    new ResultCallback<String>() {
                        @Override
                        public void onMessage(String msg) {
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_photo", "CAST_SHOW_REWARD_AD");
                        }

                        @Override
                        public void onResult(String result) {
                            // When no device is linked, showNoDeviceDialog shows a dialog and
                            // returns true. No picker opens, and the report records the missing
                            // connection instead of success.
                            if (showNoDeviceDialog()) {
                                AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_photo", "CAST_NOT_CONNECT_DEVICE");
                                return;
                            }
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_photo", "CAST_SUCCESS");

                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            // CATEGORY_OPENABLE restricts the picker to documents that can be
                            // opened as a stream.
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            try {
                                startActivityForResult(intent, 1);
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.showShort("未找到选择 图片 的应用");
                            }
                        }
                    });
        } else if (mediaType == 2) {
            AppUtils.checkRewardedAd(this, "ad_reward_mirror_video",
                    new ResultCallback<String>() {
                        @Override
                        public void onMessage(String msg) {
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_video", "CAST_SHOW_REWARD_AD");
                        }

                        @Override
                        public void onResult(String result) {
                            if (showNoDeviceDialog()) {
                                AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_video", "CAST_NOT_CONNECT_DEVICE");
                                return;
                            }
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_video", "CAST_SUCCESS");

                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("video/*");
                            try {
                                startActivityForResult(intent, 2);
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.showShort("未找到选择 视频 的应用");
                            }
                        }
                    });
        } else if (mediaType == 3) {
            AppUtils.checkRewardedAd(this, "ad_reward_mirror_audio",
                    new ResultCallback<String>() {
                        @Override
                        public void onMessage(String msg) {
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_audio", "CAST_SHOW_REWARD_AD");
                        }

                        @Override
                        public void onResult(String result) {
                            if (showNoDeviceDialog()) {
                                AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_audio", "CAST_NOT_CONNECT_DEVICE");
                                return;
                            }
                            AppUtils.reportFragmentState(HomeMediaCastFragment.this, "um_event_cast_audio", "CAST_SUCCESS");

                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.setType("audio/*");
                            try {
                                startActivityForResult(intent, 3);
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.showShort("未找到选择 音频 的应用");
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebinds the VIP entry view on every start, so it is refreshed when the fragment becomes
        // visible again.
        VipEntry.bind(getActivity(), binding.header.vipEntry);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This registration pairs with the unregister in onDestroyView. bindCastServices needs
        // deviceAdapter, which initViews created in onCreateView before this callback runs.
        MessageBus.register(this);
        bindCastServices();
        // The label animation runs until a device is added or the view is destroyed.
        startTitleAnimation();

        getAdManager().showBanner("ad_banner_mirror", binding.adContainer);
    }

    /**
     * Registers deviceAdapter for device events, binds the cast service to the activity, and
     * starts the local media server and adds its device. It then installs the listeners that
     * update the status view.
     */
    public final void bindCastServices() {
        DLNACastManager.getInstance().enableLog(true);
        DLNACastManager.getInstance().registerDeviceListener(deviceAdapter);
        DLNACastManager.getInstance().bindCastService(getActivity());
        mediaServer = new MediaServer(getContext());
        mediaServer.start();
        DLNACastManager.getInstance().addMediaServer(mediaServer.getDevice());
        // When the renderer's transport state becomes STOPPED, the status text is cleared and
        // hidden. post queues the update on the view's UI thread.
        DLNACastManager.getInstance().registerSubscriptionListener(new ICastInterface.ISubscriptionListener() {
            @Override
            public void onSubscriptionTransportStateChanged(TransportState avTransportState) {
                Log.i("action", "onSubscriptionTransportStateChanged" + avTransportState.getValue());
                if (TransportState.STOPPED.getValue().equals(avTransportState.getValue())) {
                    binding.linkedDevice.tvCastStatus.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.linkedDevice.tvCastStatus.setText("");
                            binding.linkedDevice.tvCastStatus.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // Three callbacks are registered, for cast, play and stop results. Only the cast callback
        // changes the UI; the others just log.
        DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {
            @Override
            public void onSuccess(String uri) {
                Log.i("action", "Cast onSuccess:" + uri);

                ToastUtils.showShort("投屏成功");
                // Falls back to the fixed success text when resolveCastMedia gave no status.
                if (TextUtils.isEmpty(castStatus)) {
                    castStatus = "投屏成功";
                }
                binding.linkedDevice.tvCastStatus.setVisibility(View.VISIBLE);
                binding.linkedDevice.tvCastStatus.setText(castStatus);
                // Playback is started only after the cast succeeds; PlayEventListener logs the
                // outcome.
                DLNACastManager.getInstance().play();
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.e("action", "Cast Failed:" + errorMsg);
                ToastUtils.showShort("投屏失败");
            }
        }, new ICastInterface.PlayEventListener() {
            @Override
            public void onSuccess(Void msg) {
                Log.i("action", "PlayEventListener:Play");
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.i("action", "PlayEventListener:onFailed");
            }
        }, new ICastInterface.StopEventListener() {
            @Override
            public void onSuccess(Void msg) {
                Log.i("action", "registerActionCallbacks:Stop");
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.i("action", "StopEventListener onFailed:" + errorMsg);
            }
        });
    }

    /**
     * 请求相册打开权限
     *
     * @param mediaType 选择的媒体类型：1 图片，2 视频，3 音频
     */
    public final void requestMediaPermission(final int mediaType) {
        // Requests READ_EXTERNAL_STORAGE. On grant it posts the media type on the bus, and
        // onSelectMediaPermission continues the flow; on denial nothing happens. When a rationale
        // is due, a dialog offers the app settings page. Both dialog buttons call again(false), so
        // the request is not repeated from the dialog.
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MessageBus.post("TAG_SELECT_MEDIA_PERMISSION", mediaType);
                    }

                    @Override
                    public void onDenied() {

                    }
                })
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(@NonNull final UtilsTransActivity activity, @NonNull final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        //弹窗，附带设置权限
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("应用缺少必要的权限！");
                        builder.setMessage("去权限设置页面，打开所需要的权限。");
                        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's page in system settings so the user can grant
                                // the permission there.
                                PermissionUtils.launchAppDetailsSettings();
                                shouldRequest.again(false);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shouldRequest.again(false);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }).request();
    }

    /**
     * Returns true after showing a dialog when no device is linked, and false with no UI
     * otherwise. Callers stop their flow on true.
     */
    public final boolean showNoDeviceDialog() {
        if (currentDevice == null) {
            new AlertDialog.Builder(getContext())
                    .setMessage("您还未连接投屏设备")
                    .setPositiveButton("确定", null)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Called from onCreateView before the view is returned. It wires the click listeners, creates
     * the device adapter and its selection callbacks, and arms the first empty-view timeout.
     */
    public final void initViews() {
        binding.btnSearch.setOnClickListener(this);
        binding.btnSelectVideo.setOnClickListener(this);
        binding.btnSelectAudio.setOnClickListener(this);
        binding.btnSelectImage.setOnClickListener(this);
        binding.linkedDevice.btnChangeDevice.setOnClickListener(this);
        binding.linkedDevice.btnDisconnect.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        deviceAdapter = new DeviceAdapter(activity, null);
        deviceAdapter.setOnDeviceListener(new DeviceAdapter.OnDeviceListener() {
            @Override
            public void onDeviceSelected(Device<?, ?, ?> device) {
                if (device == null) {
                    return;
                }

                reportEvent("um_event_link_device");
                //当前只支持一个设备投屏
                String friendlyName = device.getDetails().getFriendlyName();
                Log.i("DLNA", "currentDevice:" + friendlyName);
                currentDevice = device;
                binding.linkedDevice.layoutLinked.setVisibility(View.VISIBLE);
                binding.linkedDevice.tvDeviceName.setText(friendlyName);
            }

            @Override
            public void onDeviceAdded(Device<?, ?, ?> device) {
                stopTitleAnimation();
                binding.searching.getRoot().setVisibility(View.GONE);

                if (emptyViewRunnable != null) {
                    binding.rvDevices.removeCallbacks(emptyViewRunnable);
                }
            }
        });

        binding.rvDevices.setLayoutManager(new LinearLayoutManager(activity));
        binding.rvDevices.setAdapter(deviceAdapter);

        binding.emptyList.btnRetry.setOnClickListener(this);
        binding.emptyList.btnHelpCenter.setOnClickListener(this);

        emptyViewRunnable = new Runnable() {
            @Override
            public void run() {
                // If the searching view is already gone, a device was found and nothing changes.
                // Otherwise the empty list with its retry and help buttons is shown.
                boolean vgSearchingInvisible = binding.searching.getRoot().getVisibility() == View.GONE;
                Log.i("DLNA", "setEmptyViewRunnable,vgSearching visible:" + !vgSearchingInvisible);
                if (vgSearchingInvisible) {
                    return;
                }

                binding.searching.getRoot().setVisibility(View.GONE);
                binding.emptyList.getRoot().setVisibility(View.VISIBLE);
            }
        };
        // The first timeout fires 30 s after the view is created, unless onDeviceAdded cancels it.
        binding.rvDevices.postDelayed(emptyViewRunnable, searchTimeout);
    }

    /**
     * Receives the wifi-name bus message and shows it in the header as "WIFI: <name>".
     */
    @MessageBus.Receive("TAG_WIFI_CHANGE_EVENT")
    public void setWifiInfo(String wifiName) {
        Log.i("bus", "HomeMediaCastFragment setWifiInfo()--wifiName:" + wifiName);
        binding.header.tvWifi.setText(String.format("WIFI: %s", wifiName));
    }

    /**
     * Restarts the media server if it exists, shows the searching view with its animation and
     * hides the empty list. It then searches for searchTimeout / 1000 = 30 seconds. Any pending
     * timeout is removed before it is re-posted, so only one is ever queued.
     */
    public final void startSearch() {
        if (mediaServer != null) {
            mediaServer.start();
        }

        binding.searching.getRoot().setVisibility(View.VISIBLE);
        startTitleAnimation();
        binding.emptyList.getRoot().setVisibility(View.GONE);

        DLNACastManager.getInstance().search(null, (int) (searchTimeout / 1000));
        binding.rvDevices.removeCallbacks(emptyViewRunnable);
        binding.rvDevices.postDelayed(emptyViewRunnable, searchTimeout);
    }

    /**
     * 开启标题动画
     */
    public void startTitleAnimation() {
        // Each tick appends one dot to the base title, and a tick that finds "..." resets to the
        // bare title. With title "T", the label shows "T.", "T..", "T...", then "T", repeating
        // every four ticks (3.2 s at 800 ms).
        final String title = getString(R.string.local_video_select_list_searching);
        final StringBuilder sb = new StringBuilder(title);

        // Removing the earlier runnable keeps two loops from running on the same label.
        if (searchAnimRunnable != null) {
            binding.searching.tvSearching.removeCallbacks(searchAnimRunnable);
        }
        searchAnimRunnable = new Runnable() {
            @Override
            public void run() {
                if (sb.toString().lastIndexOf("...") != -1) {
                    sb.setLength(0);
                    sb.append(title);
                } else {
                    sb.append(".");
                }

                binding.searching.tvSearching.setText(sb.toString());
                // Reposts itself, so only removeCallbacks in stopTitleAnimation or onDestroyView
                // ends the loop.
                binding.searching.tvSearching.postDelayed(this, 800);
            }
        };

        binding.searching.tvSearching.post(searchAnimRunnable);
    }

    /**
     * 停止标题动画
     */
    public void stopTitleAnimation() {
        // Does nothing when no animation is running. Nulling the field makes a second call return
        // early.
        if (searchAnimRunnable == null) {
            return;
        }
        binding.searching.tvSearching.removeCallbacks(searchAnimRunnable);
        searchAnimRunnable = null;
    }
}
