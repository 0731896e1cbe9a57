/*
 * A WebView that shows disclaimer HTML with an injected script. The script calls back through a
 * ScrollBridge registered as "Android" when the page has been scrolled to its end or cannot
 * scroll. loadDisclaimer rewrites the disclaimer's body tag to run that script on scroll and can
 * add theme colours. If the view is attached to a window the page loads at once; otherwise it
 * waits in pendingLoad until onAttachedToWindow posts it. Links the page opens are first offered
 * to AppUtils.openUrl.
 */
package com.veldefen.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldefen.core.login.Disclaimer;

import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.ChartStyle;
import unnamed.ArgbColorUtils;

public class DisclaimerWebView extends WebView {

    /**
     * Holds the one page load that is waiting for attachment. A later loadDisclaimer call before
     * attachment replaces it.
     */
    public Runnable pendingLoad = null;
    /**
     * Read while loadDisclaimer builds the page, so it has to be set before that call to take
     * effect.
     */
    public boolean themeEnabled = false;
    public boolean attached = false;
    public ScrollBridge jsBridge;

    public DisclaimerWebView(Context context) {
        super(context);
        initWebView();
    }

    public DisclaimerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public DisclaimerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public DisclaimerWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initWebView();
    }

    public final void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Created without a listener, and loadDisclaimer supplies one. The name "Android" matches
        // the Android.showButtons() call in the page script.
        jsBridge = new ScrollBridge(null);
        addJavascriptInterface(jsBridge, "Android");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (AppUtils.openUrl(getContext(), request.getUrl().toString())) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AppUtils.openUrl(getContext(), url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
    }

    public void loadDisclaimer(Disclaimer disclaimer, ScrollBridge.ScrollListener scrollListener) {
        String content = "";
        if (disclaimer != null) {
            // The body tag from this index to its ">" is replaced by a tag that calls onScroll. A
            // text without "<body" gets that tag in front of it.
            int firstIndex = disclaimer.getDisclaimerText().indexOf("<body");

            // the page reports through the bridge once it has been scrolled to the end
            String scriptString ="<script type=\"text/javascript\"> \n" +
                    "\tfunction onScroll() { \n" +
                    "\t\tvar visibleHeight = window.innerHeight; \n" +
                    "\t\tvar scrollableHeight = document.body.scrollHeight; \n" +
                    "\t\tvar position = document.body.scrollTop; \n" +
                    "\t\tvar valid = false; \n" +
                    "\t\tif (((position + visibleHeight >= scrollableHeight-50) || scrollableHeight == visibleHeight) && (valid == false)) { \n" +
                    "\t\t\tvalid = true; \n" +
                    "\t\t\tAndroid.showButtons(); \n" +
                    "\t\t} \n" +
                    "\t} \n" +
                    "\twindow.setTimeout(onScroll, 500); \n" +
                    "</script> \n";

            // The script above passes its end test within 50 pixels of the bottom. With a window
            // 800 high, a body 2000 high and a scrollTop of 1160, 1160 + 800 = 1960, which is at
            // least 1950. The 500 ms timeout runs the test once after load, so a page too short to
            // scroll still reports.
            String styleString = "";
            if (this.themeEnabled) {
                ChartStyle style = AppNavigation.getAppState();
                styleString = " \n<style>\n body { background-color: " + ArgbColorUtils.toStringWithAlpha(style.getDecimals())
                        + "; color: " + ArgbColorUtils.toStringWithAlpha(style.getSizeConfigA())
                        + "; }  \n </style> \n";
            }

            String contentWithScript = new String(disclaimer.getDisclaimerText());
            // For "<html><body class=x>Hi", firstIndex is 6 and the '>' is at 19, so bodyEnd is
            // 20. The result is "<html>", then the script, the style, the new body tag and "Hi".
            int bodyEnd = firstIndex < 0 ? 0 : contentWithScript.indexOf('>', firstIndex) + 1;
            contentWithScript = contentWithScript.substring(0, Math.max(firstIndex, 0)) + scriptString + styleString + " \n " + "<body onscroll = \"onScroll()\" >" + contentWithScript.substring(bodyEnd, contentWithScript.length());

            content = contentWithScript;
        }
        final String pageHtml = content;

        // Set now even when the load is deferred, so a page loaded later still reports to this
        // listener.
        jsBridge.setListener(scrollListener);
        if (attached) {
            loadDataWithBaseURL("", pageHtml, "text/html", "utf8", null);
        } else {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    // Cleared before loading, so a later reattach does not load the page again.
                    pendingLoad = null;
                    loadDataWithBaseURL("", pageHtml, "text/html", "utf8", null);
                }
            };
        }
    }

    public void setThemeEnabled(boolean themeEnabled) {
        this.themeEnabled = themeEnabled;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (pendingLoad != null) {
            // Posted rather than run directly, so the load runs from the view's message queue
            // after attachment completes.
            post(pendingLoad);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
