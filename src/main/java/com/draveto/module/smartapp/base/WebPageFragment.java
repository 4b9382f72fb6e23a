/*
 * Builds its view in code: a WebView that loads the URL argument, with no layout file.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A web page: loads argument "extra_url" and keeps its links inside.
 */
public class WebPageFragment extends Fragment {

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // Any WebViewClient set here makes links load in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // requireArguments throws if the fragment was given no arguments.
        webView.loadUrl(requireArguments().getString("extra_url"));
        return webView;
    }
}
