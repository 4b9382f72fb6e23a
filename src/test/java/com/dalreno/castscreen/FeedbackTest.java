/*
 * Drives FeedBackActivity against a local feedback server whose address is set through the
 * feedback.url system property. It checks that an empty form sends nothing and that a filled one
 * is posted and closes the screen. It also checks that the screen closes when the server cannot be
 * reached.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalreno.castscreen.ui.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void emptyTextIsIgnoredAndTextWithContactIsSent() throws Exception {
        FeedbackServer server = new FeedbackServer(0);
        System.setProperty("feedback.url", server.getUrl());
        try {
            FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
            activity.binding.confirmButton.performClick();
            // The send runs on another thread, so the test waits briefly before checking that
            // nothing reached the server.
            Thread.sleep(300);
            assertFalse(activity.isFinishing());
            assertTrue(server.received.isEmpty());

            activity.binding.inputFirst.setText("投屏没有声音");
            activity.binding.inputSecond.setText("user@example.com");
            activity.binding.confirmButton.performClick();
            // Idle.until runs the main looper, so the answer posted back to the UI thread gets to
            // finish the screen.
            Idle.until(activity::isFinishing);
            assertEquals(1, server.received.size());
            assertEquals(Map.of("content", "投屏没有声音", "contact", "user@example.com"), server.received.get(0));
        } finally {
            // The property is cleared in finally, so later tests use the default server.
            System.clearProperty("feedback.url");
            server.stop();
        }
    }

    @Test
    public void serverDownStillClosesTheScreen() {
        System.setProperty("feedback.url", "http://127.0.0.1:9/feedback");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.binding.inputFirst.setText("hello");
        activity.binding.confirmButton.performClick();
        Idle.until(activity::isFinishing);
    }
}
