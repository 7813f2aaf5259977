/*
 * Shows a web page inside the app, with its address and heading taken from the "url" and "title"
 * extras of the launching intent. The layout is inflated, a banner ad is placed in its container,
 * and the title is set. The WebView is then configured and given two clients that drive one
 * horizontal progress bar: the bar appears when a page starts, fills as loading advances, and
 * hides when the page finishes.
 */
package com.elviza.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.adutil.manager.BannerManager;
import com.galtefen.basemoudle.util.UiUtil;
import com.elviza.R;
import com.elviza.util.WebViewUtil;

public class NewsDetailActivity extends FragmentActivity {
    WebView webview;
    ProgressBar loading_horizontal;
    TextView tv_title;
    View rl_more,rl_mengban;
    FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Both extras are read with getStringExtra, so a missing extra yields null.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        webview = findViewById(R.id.webview);
        rl_more = findViewById(R.id.rl_more);
        bannerContainer = (FrameLayout) this.findViewById(R.id.bannerContainer);
        BannerManager.showAD(this,bannerContainer);
        loading_horizontal = findViewById(R.id.loading_horizontal);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        WebViewUtil.initWebview(webview);
        // setWebViewClient replaces any client installed earlier on this WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown again at every page start, so a later navigation brings back
                // the bar that the previous onPageFinished hid.
                UiUtil.visible(loading_horizontal);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtil.gone(loading_horizontal);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The 0–100 load percentage is written straight into the bar.
                loading_horizontal.setProgress(newProgress);
            }
        });
        // Loading starts only after both clients are installed, so the first page's callbacks
        // reach them.
        webview.loadUrl(url);
    }
}
