/*
 * All its work happens in onCreate. If this component has no manifest entry, an
 * IllegalStateException is thrown. If the entry has no meta-data bundle, a NullPointerException is
 * thrown before any screen starts.
 */
package com.draveto.module.smartapp.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Launcher screen: opens the screen that its manifest entry names in meta-data "main_activity",
 * then finishes.
 */
public class QXIndexActivity extends QXActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String main = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).metaData.getString("main_activity");
            startActivity(new Intent().setClassName(this, main));
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException here means this activity is not in its own manifest, so it
            // is rethrown unchecked and launch fails.
            throw new IllegalStateException(e);
        }
        finish();
    }
}
