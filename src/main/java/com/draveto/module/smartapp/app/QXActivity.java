package com.draveto.module.smartapp.app;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdManager;

/**
 * Base screen of the app module: gives access to ads and analytics.
 */
public class QXActivity extends AppCompatActivity {

    public AdManager getAdManager() {
        return AdManager.getInstance();
    }

    /**
     * Analytics stand-in: the event is only logged.
     */
    public void trackEvent(String event) {
        Log.i("analytics", getClass().getSimpleName() + " " + event);
    }
}
