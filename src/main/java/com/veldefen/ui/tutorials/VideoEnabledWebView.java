package com.veldefen.ui.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose pages may play video full screen: it knows its VideoWebChromeClient and so
 * whether a video is showing full screen now.
 */
public class VideoEnabledWebView extends WebView {

    public VideoWebChromeClient videoClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        getSettings().setJavaScriptEnabled(true);
        videoClient = client instanceof VideoWebChromeClient ? (VideoWebChromeClient) client : null;
        super.setWebChromeClient(client);
    }

    public boolean isVideoFullscreen() {
        return videoClient != null && videoClient.isVideoFullscreen();
    }
}
