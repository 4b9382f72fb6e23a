/*
 * Four separate screen checks. Each builds its activity with
 * Robolectric.buildActivity(...).setup(), which runs it through create, start and resume, and then
 * reads its views or Robolectric's shadow state: the splash name, the web page activity for the
 * privacy URL and for another URL, the about text with its back button, and the help page hosted
 * in SmartFragmentActivity.
 */
package com.dalreno.castscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalreno.castscreen.ui.activity.AboutActivity;
import com.dalreno.castscreen.ui.activity.SplashActivity;
import com.dalreno.castscreen.ui.activity.WebViewActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void splashShowsItsLayout() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.splash_name);
        assertEquals(activity.getString(R.string.app_name), name.getText().toString());
    }

    @Test
    public void privacyPageLoadsItsUrlAndBackCloses() {
        String url = WebViewActivity.SERVER_URL_ARGREMENT;
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("KEY_WEB_URL", url)).setup().get();
        assertEquals(url, shadowOf(activity.binding.webView).getLastLoadedUrl());
        // The privacy URL gets its own title; any other URL, as the second activity shows, leaves
        // the title empty.
        assertEquals("隐私协议", activity.binding.title.text.getText().toString());
        activity.binding.title.back.performClick();
        assertTrue(activity.isFinishing());

        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("KEY_WEB_URL", "https://other.example/")).setup().get();
        assertEquals("", other.binding.title.text.getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersionAndBackCloses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.text);
        // Compared as a literal string, so a change to the app name or version text breaks this
        // check.
        assertEquals("手机投屏 V 1.0.0", text.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpPageShowsWebPageWithUrl() {
        // The extras name the fragment class to host and the URL it loads.
        Intent intent = new Intent()
                .putExtra("extra_fragment_class_name", WebPageFragment.class.getName())
                .putExtra("extra_url", "https://docs.example/help/touping_help.html");
        SmartFragmentActivity activity = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        WebPageFragment page = (WebPageFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertNotNull(page);
        assertEquals("https://docs.example/help/touping_help.html",
                shadowOf((WebView) page.requireView()).getLastLoadedUrl());
    }
}
