/*
 * Shows only the static splash layout, with no logic or navigation of its own.
 */
package com.dalreno.castscreen.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalreno.castscreen.R;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
