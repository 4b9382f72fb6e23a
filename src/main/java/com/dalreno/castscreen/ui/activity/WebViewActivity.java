/*
 * Loads the URL from the KEY_WEB_URL intent extra into a web view, titling the screen by matching
 * it against two constants; other URLs get an empty title.
 */
package com.dalreno.castscreen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.WebViewBinding;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener{
    public WebViewBinding binding;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WebViewBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

    public final void initViews(){
        binding.title.back.setOnClickListener(this);
        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_WEB_URL");
        binding.webView.loadUrl(url);
        String title = "";
        // Equals is called on the constants, so a null url from a missing extra falls through to
        // the empty title without throwing.
        if (SERVER_URL_ARGREMENT.equals(url)){
            title = "隐私协议";
        }else if (SERVER_URL_PROTOCOL.equals(url)){
            title = "服务条款";
        }
        binding.title.text.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Back is the only registered click source, so any click finishes.
        finish();
    }

    public static final String SERVER_URL_PROTOCOL = "https://docs.example/privacy/privacy_policy.htm";
    public static final String SERVER_URL_ARGREMENT = "https://docs.example/privacy/privacy_policy.htm";
}
