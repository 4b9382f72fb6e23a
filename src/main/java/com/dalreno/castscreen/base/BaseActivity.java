/*
 * Gives activities a one-time release hook that runs when finishing, at onStop or else at
 * onDestroy.
 */
package com.dalreno.castscreen.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.draveto.module.smartapp.app.QXActivity;

public class BaseActivity extends QXActivity {

    public boolean released;

    public void release() {
        // Makes the hook run once: whichever of onStop or onDestroy calls first runs onRelease,
        // and the later call returns here.
        if (released) {
            return;
        }

        released = true;
        onRelease();
    }

    /**
     * The one-time release work of a subclass.
     */
    public void onRelease() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        if (isFinishing()) {
            release();
        }
        super.onStop();
    }
}
