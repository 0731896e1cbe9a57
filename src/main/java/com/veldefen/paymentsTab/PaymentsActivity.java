package com.veldefen.paymentsTab;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldefen.ui.BaseActivity;

import unnamed.AppNavigation;
import unnamed.AuthInfo;
import unnamed.ResourceIds4;
import unnamed.ViewIds;

/**
 * The payments tab: shows the payments page of the config's payments element (its url) in the
 * web page layout.
 */
public class PaymentsActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        if (!canProceed())
            return;

        setContentView(ResourceIds4.webPageLayout);
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());
        WebView webView = (WebView) findViewById(ViewIds.webView);
        webView.setWebViewClient(new WebViewClient());
        AuthInfo payments = getUserSession().getAppConfig().getContext().getAuth();
        webView.loadUrl(payments.getToken());
    }
}
