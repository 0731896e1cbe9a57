/*
 * Shows either an HTML string or a URL in a WebView, under an action bar that holds only a logo.
 * onCreate reads the URL and DATA extras. When both are blank, it takes the URL of the current tab
 * from the parent tab activity's market info. Data wins over a URL, and the logo bar is set up
 * last.
 */
package com.veldefen.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import unnamed.ViewIds;
import unnamed.AppNavigation;
import unnamed.ResourceIds4;
import unnamed.ViewStyles;
import unnamed.StringUtils3;

public class WebPageActivity extends BaseActivity {

    private void showLogoView() {
        // Only the custom view is shown, which hides the title and home parts of the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customActionBar = View.inflate(this,
                ResourceIds4.actionBarLogoLayout, null);
        ImageView logo = (ImageView) customActionBar
                .findViewById(ViewIds.actionBarLogo);
        logo.setImageDrawable(ViewStyles.getSecondaryDrawable(
                AppNavigation.getAppState(), AbstractBaseApplication.resources));
        actionBar.setCustomView(customActionBar);
    }

    public final void loadUrlPage(String url) {
        // Each load sets the layout again and attaches a new UrlOverrideClient before loading.
        setContentView(ResourceIds4.webPageLayout);
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());
        WebView myWebView = (WebView) findViewById(ViewIds.webView);
        myWebView.setWebViewClient(new UrlOverrideClient());
        myWebView.loadUrl(url);
    }

    public final void loadHtmlPage(String data) {
        setContentView(ResourceIds4.webPageLayout);
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());
        WebView myWebView = (WebView) findViewById(ViewIds.webView);
        myWebView.setWebViewClient(new UrlOverrideClient());
        // The base URL is empty, and the data is declared as UTF-8 HTML.
        myWebView.loadDataWithBaseURL("", data, "text/html", "utf8", null);
    }

    public class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                String url) {
            // Keeps navigation inside this WebView
            view.loadUrl(url);
            // Returning true tells the WebView that the request was handled here.
            return true;
        }
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        // When canProceed fails, the activity stops setting up and loads no page.
        if (!canProceed())
            return;

        String url = getIntent().getStringExtra("URL");
        String data = getIntent().getStringExtra("DATA");
        if (StringUtils3.isBlank(url) && StringUtils3.isBlank(data)) {
            // This branch assumes the activity is hosted inside an EditableTabActivity.
            EditableTabActivity mainTabActivity = (EditableTabActivity) getParent();
            String curTabId = mainTabActivity.getTabHost().getCurrentTabTag();
            url = this.getUserSession().getAppConfig().getContext().getMarketInfo().getTab(curTabId).getUrl();
        }

        // When both extras are present, the HTML data is shown and the URL is ignored.
        if (!StringUtils3.isBlank(data)) {
            loadHtmlPage(data);
        } else {
            loadUrlPage(url);
        }
        showLogoView();
    }
}
