/*
 * Starts the app the way the launcher does, from IndexActivity to the MainActivity it opens, with
 * Robolectric shadows faking Wi-Fi, connectivity, location and permissions. Helpers switch pages
 * and read each page's Wi-Fi header. The tests cover the tabs, headers that follow network
 * changes, a single network listener after recreation, the location-off dialog, and the mirror and
 * Mine tab entries. Every test must call launch, because the After method tears down the
 * controller that launch stores.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.blankj.utilcode.util.Utils;
import com.dalreno.castscreen.ui.activity.AboutActivity;
import com.dalreno.castscreen.ui.activity.FeedBackActivity;
import com.dalreno.castscreen.ui.activity.IndexActivity;
import com.dalreno.castscreen.ui.activity.MainActivity;
import com.dalreno.castscreen.ui.activity.WebViewActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

/**
 * The app from its launcher. Run alone (mvn -q test -Dtest=MainScreenTest#launch*), it prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Static so that launch can set it and close can destroy the screen after each test.
     */
    static ActivityController<MainActivity> controller;

    /**
     * Connects Wi-Fi to the named network (null: Wi-Fi off), grants what the app asks for and
     * starts it from its launcher screen.
     */
    static MainActivity launch(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app); // utilcodex keeps the application of the first test otherwise
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // A null name means Wi-Fi is off: the state is disabled and, below, there is no active
        // network. Any other name gives a connected Wi-Fi network.
        shadowOf(wifi).setWifiState(ssid != null ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        setSsid(wifi, ssid);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ssid == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED));

        // IndexActivity must finish at once and leave behind the intent it started, which is then
        // used to build MainActivity.
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertTrue(index.isFinishing());
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(index).getNextStartedActivity()).setup();
        // Runs 100 ms of main looper work so posted startup tasks finish before the test looks at
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    private static void setSsid(WifiManager wifi, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports a network name wrapped in double quote marks, so the shadow is given
        // the name in that form.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    static Fragment page(MainActivity activity, int position) {
        activity.binding.pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Page fragments are found by the tag f plus the position, as ViewPager2's fragment
        // adapter names them with default item ids; for example, the second tab is f1.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    static String header(Fragment page) {
        return ((TextView) page.requireView().findViewById(R.id.tv_wifi)).getText().toString();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void launchShowsThreeTabsAndBackFinishes() {
        MainActivity activity = launch("HomeNet");
        assertEquals(3, activity.binding.tabs.getTabCount());
        String[] titles = {"媒体投屏", "镜像投屏", "我的"};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) activity.binding.tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], tab.getText().toString());
            // Index 1 of the left, top, right, bottom order is the top drawable, which carries the
            // tab's icon.
            assertNotNull(tab.getCompoundDrawables()[1]);
            System.out.println("tab " + i + ": " + tab.getText());
        }
        // The header is filled asynchronously, so the test waits for it rather than reading it
        // once.
        Idle.until(() -> header(page(activity, 0)).equals("WIFI: HomeNet"));
        System.out.println("media header: " + header(page(activity, 0)));
        TextView vip = page(activity, 1).requireView().findViewById(R.id.vip_entry);
        assertEquals("开通VIP", vip.getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headersFollowTheNetwork() {
        MainActivity activity = launch("HomeNet");
        Fragment media = page(activity, 0);
        Idle.until(() -> header(media).equals("WIFI: HomeNet"));
        Fragment mirror = page(activity, 1);

        // utilcodex's receiver tells only of a changed type
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The connected network is saved so it can be restored. Because the receiver reacts only
        // to a change of network type, the test passes through no network before switching to the
        // new name.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        connectivity(activity, null);
        // With no active network, the header shows the not-connected text.
        Idle.until(() -> header(media).equals("WIFI: 未连接"));
        setSsid(activity.getSystemService(WifiManager.class), "Office");
        connectivity(activity, wifi);
        // Both pages must pick up the new name, not only the one on screen.
        Idle.until(() -> header(media).equals("WIFI: Office") && header(mirror).equals("WIFI: Office"));
    }

    private BroadcastReceiver networkReceiver() {
        // Fetches utilcodex's single network receiver through its getInstance method by
        // reflection, to read its listener set.
        return ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.blankj.utilcode.util.NetworkUtils$NetworkChangedReceiver"), "getInstance");
    }

    @Test
    public void recreatingKeepsOneNetworkListener() {
        launch("HomeNet");
        // The live set is held, so its size after recreation shows whether a second listener was
        // left behind.
        Set<?> listeners = ReflectionHelpers.getField(networkReceiver(), "mListeners");
        int registered = listeners.size();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(registered, listeners.size());
    }

    private static void connectivity(MainActivity activity, NetworkInfo network) {
        // Changing the shadowed network alone sends no broadcast, so CONNECTIVITY_ACTION is sent
        // by hand; two seconds of looper time let delayed handling run.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void locationOffAsksForSettingsAndComingBackRefreshes() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        MainActivity activity = launch(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Idle.tap clears the tap debounce first, so this tap counts even right after launch.
        Idle.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Returning from settings with a cancelled result still refreshes the page; Wi-Fi is off
        // here, so the header shows the not-enabled text.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Idle.until(() -> header(page(activity, 0)).equals("WIFI: 未开启"));
    }

    @Test
    public void mirrorButtonOpensCastSettings() {
        MainActivity activity = launch("HomeNet");
        Idle.tap(page(activity, 1).requireView().findViewById(R.id.btn_miracast));
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void mineTabShowsVipInfoAndSettingsEntriesOpenTheirScreens() {
        MainActivity activity = launch("HomeNet");
        Fragment mine = page(activity, 2);
        // The VIP line is the root view of a child fragment placed in cl_vip_info.
        TextView vip = (TextView) mine.getChildFragmentManager().findFragmentById(R.id.cl_vip_info).requireView();
        assertEquals("VIP：未开通", vip.getText().toString());
        PreferenceFragmentCompat settings =
                (PreferenceFragmentCompat) mine.getChildFragmentManager().findFragmentById(R.id.fl_settings);

        // Each preference click starts a screen, and getNextStartedActivity takes the intents in
        // order, so each check reads the intent its click just started.
        settings.findPreference("help_center").performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartFragmentActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://docs.example/help/touping_help.html", help.getStringExtra("extra_url"));
        settings.findPreference("feedback").performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference("privacy").performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(WebViewActivity.SERVER_URL_ARGREMENT, privacy.getStringExtra("KEY_WEB_URL"));
        settings.findPreference("about").performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
