package com.veldefen.ui.tutorials;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import unnamed.ResourceIds4;
import unnamed.ViewIds;

/**
 * The Tutorials tab: the tutorials pages at the configuration's tutorials address, in a web view
 * whose videos can play full screen. The "com.veldefen.tutorials.path" extra names the page to
 * open; the tab opens "root", the tutorials start page at that address.
 */
public class TutorialsActivity extends BaseActivity {

    public VideoEnabledWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds4.activity_tutorials);

        webView = (VideoEnabledWebView) findViewById(ViewIds.tutorialsWebView);
        webView.setWebChromeClient(new VideoWebChromeClient(findViewById(ViewIds.tutorialsLoading),
                (ViewGroup) findViewById(ViewIds.tutorialsVideoLayout), webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tutorial links open inside the screen.
                view.loadUrl(url);
                return true;
            }
        });

        String tutorialsUrl = ((AbstractBaseApplication) getApplication()).getActiveConfig().getProvider().getKey();
        if (tutorialsUrl != null) {
            webView.loadUrl(tutorialsUrl);
        }
    }

    /** Back leaves a full screen video first, then goes back through the visited pages. */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.isVideoFullscreen()) {
            webView.videoClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
