/*
 * Drives the app's media tab against renderers served by RendererStandIn: linking and unlinking,
 * the no-device and empty-list paths, casting a picked photo and the storage rationale. Every test
 * calls start, which creates the renderer, points the DLNA search at its SSDP port through
 * "dlna.ssdp.port", grants storage reading and returns page 0 of MainScreenTest.launch("HomeNet").
 * close then tears down the activity held in the static MainScreenTest.controller, stops the
 * renderer and clears the property.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.UtilsTransActivity;

import com.dalreno.castscreen.ui.fragment.HomeMediaCastFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaCastTest {

    private RendererStandIn renderer;

    /**
     * The media tab of the launched app, with renderers of these names on loopback.
     */
    private HomeMediaCastFragment start(String... names) throws Exception {
        renderer = new RendererStandIn(0, names);
        // DLNACastManager reads this property each time a search runs, so it is set before the app
        // launches; otherwise any search would go to the default SSDP port 1900.
        System.setProperty("dlna.ssdp.port", String.valueOf(renderer.getSsdpPort()));
        // With the permission granted, the image button goes straight to the picker; the rationale
        // test denies it again to reach the request screen instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return (HomeMediaCastFragment) MainScreenTest.page(MainScreenTest.launch("HomeNet"), 0);
    }

    @After
    public void close() {
        MainScreenTest.controller.pause().stop().destroy();
        renderer.stop();
        // Cleared so that a later test in the same JVM does not search this test's port.
        System.clearProperty("dlna.ssdp.port");
    }

    /**
     * Gives null while no toast has been shown, so a waiting condition such as
     * "投屏成功".equals(toast()) stays false instead of throwing.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Taps the button of a media type and hands the document picker's answer back.
     */
    private static void pick(HomeMediaCastFragment media, View button, int result, Uri uri) {
        Idle.tap(button);
        Intent picker = shadowOf(media.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The type check ties this helper to the image button, the only button the tests pass in.
        assertEquals("image/*", picker.getType());
        // The Uri is handed back even with RESULT_CANCELED, so a cancel with a readable file shows
        // that the fragment looks at the result code and not just the data.
        shadowOf(media.requireActivity()).receiveResult(picker, result, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsRenderersLinksOneChangesAndDisconnects() throws Exception {
        HomeMediaCastFragment media = start("客厅电视", "卧室电视");
        RecyclerView list = media.binding.rvDevices;
        Idle.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, media.binding.searching.getRoot().getVisibility());
        Idle.tap(Idle.row(list, 0));
        assertEquals(View.VISIBLE, media.binding.linkedDevice.layoutLinked.getVisibility());
        // The linked name is compared with the tapped row's text rather than a fixed name, since
        // the two renderers can be found in either order.
        assertEquals(Idle.row(list, 0).getText().toString(), media.binding.linkedDevice.tvDeviceName.getText().toString());

        // Changing device unlinks it and shows the searching view again, while the rows already
        // found stay listed, as the count of two shows.
        Idle.tap(media.binding.linkedDevice.btnChangeDevice);
        assertNull(media.currentDevice);
        assertEquals(View.GONE, media.binding.linkedDevice.layoutLinked.getVisibility());
        assertEquals(View.VISIBLE, media.binding.searching.getRoot().getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        Idle.tap(Idle.row(list, 1));
        Idle.tap(media.binding.linkedDevice.btnDisconnect);
        assertNull(media.currentDevice);
        assertEquals(View.GONE, media.binding.linkedDevice.layoutLinked.getVisibility());
    }

    @Test
    public void withNoDeviceNoPickerOpensAndTheEmptyListOffersHelp() throws Exception {
        HomeMediaCastFragment media = start();
        Idle.tap(media.binding.btnSelectVideo);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("您还未连接投屏设备", message.getText().toString());
        assertNull(shadowOf(media.requireActivity()).getNextStartedActivity());

        // Moves the main looper's clock 30 seconds ahead without real waiting; the empty list and
        // its help button are expected only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, media.binding.emptyList.getRoot().getVisibility());
        Idle.tap(media.binding.emptyList.btnHelpCenter);
        Intent help = shadowOf(media.requireActivity()).getNextStartedActivity();
        assertEquals(SmartFragmentActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void castsAPickedPhotoUntilTheRendererStops() throws Exception {
        HomeMediaCastFragment media = start("客厅电视");
        Idle.until(() -> media.binding.rvDevices.getAdapter().getItemCount() == 1);
        Idle.tap(Idle.row(media.binding.rvDevices, 0));
        RendererStandIn.Screen tv = renderer.screens.get(0);
        File photo = File.createTempFile("photo", ".png");
        // The first four bytes are the PNG signature and the rest are filler, so the renderer's
        // played bytes can be compared byte for byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);

        pick(media, media.binding.btnSelectImage, Activity.RESULT_CANCELED, Uri.fromFile(photo));
        pick(media, media.binding.btnSelectImage, Activity.RESULT_OK, Uri.fromFile(new File(photo + ".gone")));
        Idle.until(() -> "投屏失败".equals(toast()));
        assertEquals(List.of("SetAVTransportURI"), tv.actions);

        pick(media, media.binding.btnSelectImage, Activity.RESULT_OK, Uri.fromFile(photo));
        Idle.until(() -> "投屏成功".equals(toast()));
        TextView status = media.binding.linkedDevice.tvCastStatus;
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("正在投屏图片：" + photo.getName(), status.getText().toString());
        Idle.until(() -> status.getVisibility() == View.GONE);
        assertArrayEquals(bytes, tv.played);
        // The actions run in this order: 0 is SetAVTransportURI from the failed pick, 1 is
        // SetAVTransportURI from this pick and 2 is Play; the cancelled pick added none.
        assertEquals("Play", tv.actions.get(2));
    }

    @Test
    public void eitherButtonOfTheStorageRationaleEndsTheRequest() throws Exception {
        HomeMediaCastFragment media = start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Idle.tap(media.binding.btnSelectImage);
            // Robolectric does not launch started activities, so the UtilsTransActivity is built
            // from the started intent and set up here to show its rationale dialog.
            Activity request = Robolectric.buildActivity(UtilsTransActivity.class,
                    shadowOf(media.requireActivity()).getNextStartedActivity()).setup().get();
            Idle.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
            assertTrue(request.isFinishing());
        }
    }
}
