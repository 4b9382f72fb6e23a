/*
 * Runs SearchActivity against renderers served by RendererStandIn on the port given in
 * "dlna.ssdp.port". The first test lists two renderers and picks one. It checks that the device is
 * posted on MessageBus under "TAG_CONNECT_DEVICE", that the activity finishes, and that onRelease
 * runs once by destroy. The second test starts on a renderer that answers nothing and waits 30
 * seconds of main-looper time for the empty view. It then retries against a second renderer and
 * checks help and back.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalreno.castscreen.ui.activity.SearchActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

import common.util.MessageBus;

import org.fourthline.cling.model.meta.Device;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;

import standin.RendererStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Counts onRelease calls so the test can check that the release happens exactly once over the
     * activity's lifecycle.
     */
    public static class CountingSearchActivity extends SearchActivity {
        int releases;

        @Override
        public void onRelease() {
            super.onRelease();
            releases++;
        }
    }

    public static class Receiver {
        Device<?, ?, ?> device;

        @MessageBus.Receive("TAG_CONNECT_DEVICE")
        public void onConnect(Device<?, ?, ?> device) {
            this.device = device;
        }
    }

    @After
    public void clearPort() {
        System.clearProperty("dlna.ssdp.port");
    }

    @Test
    public void listsRenderersAndPickingOnePostsItAndCloses() throws Exception {
        RendererStandIn renderer = new RendererStandIn(0, "客厅电视", "卧室电视");
        System.setProperty("dlna.ssdp.port", String.valueOf(renderer.getSsdpPort()));
        Receiver receiver = new Receiver();
        // Registered before the activity starts and unregistered in finally, so the bus keeps no
        // receiver from this test.
        MessageBus.register(receiver);
        try {
            ActivityController<CountingSearchActivity> controller =
                    Robolectric.buildActivity(CountingSearchActivity.class).setup();
            CountingSearchActivity activity = controller.get();
            RecyclerView list = activity.binding.rvDevices;
            Idle.until(() -> list.getAdapter().getItemCount() == 2);
            // Compared as sets because the two renderers can answer in either order.
            assertEquals(Set.of("客厅电视", "卧室电视"), Set.of(Idle.row(list, 0).getText().toString(),
                    Idle.row(list, 1).getText().toString()));
            assertEquals(View.GONE, activity.binding.vgSearching.getRoot().getVisibility());

            // The assertions follow without idling, so the post and the finish must happen within
            // the click itself.
            Idle.row(list, 1).performClick();
            assertEquals(Idle.row(list, 1).getText().toString(), receiver.device.getDetails().getFriendlyName());
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
            assertEquals(1, activity.releases);
        } finally {
            MessageBus.unregister(receiver);
            renderer.stop();
        }
    }

    @Test
    public void emptyViewAfterTimeoutRetrySearchesAgainHelpAndBack() throws Exception {
        RendererStandIn silent = new RendererStandIn(0);
        RendererStandIn renderer = new RendererStandIn(0, "书房电视");
        // The search starts on the renderer that answers nothing, so the list stays empty.
        System.setProperty("dlna.ssdp.port", String.valueOf(silent.getSsdpPort()));
        try {
            ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
            SearchActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(View.VISIBLE, activity.binding.emptyView.getRoot().getVisibility());
            assertEquals(0, activity.binding.rvDevices.getAdapter().getItemCount());

            // DLNACastManager reads the port property each time a search runs, so the retry
            // reaches the renderer that answers.
            System.setProperty("dlna.ssdp.port", String.valueOf(renderer.getSsdpPort()));
            Idle.tap(activity.binding.emptyView.retry);
            // The empty view hides again when retry is tapped.
            assertEquals(View.GONE, activity.binding.emptyView.getRoot().getVisibility());
            Idle.until(() -> activity.binding.rvDevices.getAdapter().getItemCount() == 1);

            Idle.tap(activity.binding.emptyView.help);
            Intent help = shadowOf(activity).getNextStartedActivity();
            assertEquals(SmartFragmentActivity.class.getName(), help.getComponent().getClassName());
            assertEquals("https://help.example/help/touping_help.html", help.getStringExtra("extra_url"));

            Idle.tap(activity.binding.titleBar.ivBack);
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();
        } finally {
            silent.stop();
            renderer.stop();
        }
    }
}
