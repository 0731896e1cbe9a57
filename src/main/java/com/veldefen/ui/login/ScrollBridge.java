/*
 * Java object exposed to the disclaimer page's script. When the page calls showButtons, it passes
 * the event on to the current ScrollListener on the main thread.
 */
package com.veldefen.ui.login;

import android.webkit.JavascriptInterface;

import com.veldefen.ui.AbstractBaseApplication;

public class ScrollBridge {

    public ScrollListener listener;

    public ScrollBridge(ScrollListener listener) {
        this.listener = listener;
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    // called from the page's script once it has been scrolled to the end
    @JavascriptInterface
    public void showButtons() {
        // WebView calls interface methods on a background thread, so the listener is invoked
        // through the main-thread handler. The listener is read when the posted task runs, so if
        // it is null at that moment the event is dropped.
        AbstractBaseApplication.mainHandler.post(new Runnable(){
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScrollEnd();
                }
            }
        });
    }

    public interface ScrollListener {
        void onScrollEnd();
    }
}
