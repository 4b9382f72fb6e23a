package com.draveto.module.smartapp.app;

import android.util.Log;

import androidx.fragment.app.Fragment;

import ads.AdManager;

/**
 * Base fragment of the app module: gives access to ads and analytics.
 */
public class QXFragment extends Fragment {

    public QXFragment(int layoutId) {
        super(layoutId);
    }

    public AdManager getAdManager() {
        return AdManager.getInstance();
    }

    /**
     * Analytics stand-in: the event is only logged.
     */
    public void reportEvent(String event) {
        Log.i("analytics", getClass().getSimpleName() + " " + event);
    }
}
