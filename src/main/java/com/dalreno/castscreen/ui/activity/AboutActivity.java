/*
 * Shows a titled screen with the app name and installed version name, and closes when the title's
 * back control is tapped.
 */
package com.dalreno.castscreen.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.TitleBinding;
import com.blankj.utilcode.util.Utils;

import com.dalreno.castscreen.R;

/**
 * 关于
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated and filled in before setContentView attaches it.
        TitleBinding binding = TitleBinding.inflate(getLayoutInflater());
        binding.title.text.setText("关于");
        binding.title.back.setOnClickListener(this);

        try {
            // Looks up this app's own package; on NameNotFoundException the version text stays
            // unset and the screen still opens.
            PackageManager pm = Utils.getApp().getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            if (info != null) {
                // Formats as name, " V ", version: for example, name App and versionName 1.2 give
                // "App V 1.2".
                String versionText = String.format("%s V %s", getString(R.string.app_name),
                        info.versionName);
                binding.text.setText(versionText);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(binding.getRoot());
    }

    @Override
    public void onClick(View v) {
        // Back is the only registered click source, so any click finishes.
        finish();
    }
}
