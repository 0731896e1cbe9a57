package com.veldefen.ui.tutorials;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that shows a loading view while a page loads, and shows a page's full screen
 * video in the video layout (when there is one) in place of the web view.
 */
public class VideoWebChromeClient extends WebChromeClient {

    public final View loadingView;
    public final ViewGroup videoLayout;
    public final WebView webView;

    public View videoView;
    public CustomViewCallback videoCallback;

    /**
     * @param loadingView shown until a page has loaded; may be null
     * @param videoLayout holds full screen video; null keeps video inside the page
     * @param webView     the web view this client serves
     */
    public VideoWebChromeClient(View loadingView, ViewGroup videoLayout, WebView webView) {
        this.loadingView = loadingView;
        this.videoLayout = videoLayout;
        this.webView = webView;
    }

    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (loadingView != null) {
            loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (videoLayout == null) {
            // Nowhere to show it full screen: the video stays in the page.
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoCallback = callback;
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (videoView == null) {
            return;
        }
        videoLayout.removeView(videoView);
        videoLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        videoView = null;
        if (videoCallback != null) {
            videoCallback.onCustomViewHidden();
            videoCallback = null;
        }
    }
}
