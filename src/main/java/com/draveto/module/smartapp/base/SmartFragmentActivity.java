/*
 * The named fragment is created only on first creation; after a recreation the fragment manager
 * restores the fragment it already placed in the content view, together with its arguments.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment named by extra "extra_fragment_class_name", with the intent's extras as its
 * arguments.
 */
public class SmartFragmentActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragment factory creates the class through its no-argument constructor, so only
            // fragments that have one can be hosted.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(), getIntent().getStringExtra("extra_fragment_class_name"));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
