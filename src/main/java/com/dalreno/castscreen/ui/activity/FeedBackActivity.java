/*
 * Collects feedback text and an optional contact from two input fields, passes them to
 * AppUtils.sendFeedback, and finishes once its callback returns a result.
 */
package com.dalreno.castscreen.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.DialogInputBinding;
import app.feedback.AppUtils;
import app.feedback.ResultCallback;

import com.dalreno.castscreen.R;

/**
 * 反馈
 */
public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener{
    public DialogInputBinding binding;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogInputBinding.inflate(getLayoutInflater());
        initViews();
        setContentView(binding.getRoot());
    }

    /**
     * Both the back and confirm views send clicks to onClick, which tells them apart by view id.
     */
    public final void initViews(){
        binding.title.text.setText("用户反馈");
        binding.title.back.setOnClickListener(this);
        binding.confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button){
            Editable editable = binding.inputFirst.getText();
            // Null or empty feedback is ignored without a message; the contact may be empty and is
            // passed as it is.
            if (TextUtils.isEmpty(editable)){
                return;
            }
            String contact = binding.inputSecond.getText().toString();
            AppUtils.sendFeedback(editable.toString(), contact, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    // Finishes whatever the result string is, without inspecting it.
                    finish();
                }
            });
        }else if (id == R.id.back){
            finish();
        }
    }
}
