/*
 * Applies fixed WebView settings: JavaScript and DOM storage on, page scaled to fit the view
 * width, zoom off, default caching, and HTTP content blocked inside HTTPS pages.
 */
package com.elviza.util;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebview(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
