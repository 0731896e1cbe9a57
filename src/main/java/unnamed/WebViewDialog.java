/*
 * Shows a translucent dialog with no title. The dialog holds a JavaScript-enabled WebView with a
 * close button in one corner, and forwards the WebView client's callbacks to an optional
 * WebViewListener. onCreate builds the loading dialog, the close button and the web view in that
 * order, because the web view's padding comes from the close icon's width. The web view and close
 * button stay invisible until a page finishes loading. The loading dialog is shown from page start
 * to page finish. Each forwarding callback logs a message instead when no listener is set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldefen.ui.AbstractBaseApplication;

public class WebViewDialog extends Dialog {

  /**
   * Each override runs the base WebViewClient method and then the listener method of the same name
   * with the 2 suffix. shouldOverrideUrlLoading is the exception: it calls the base method only
   * when no listener is set.
   */
  public class DialogWebViewClient extends WebViewClient {
    @Override
    public void onFormResubmission(final WebView view, final Message dontResend,
        final Message resend) {
      super.onFormResubmission(view, dontResend, resend);
      if (WebViewDialog.this.getListener() != null) {
        WebViewDialog.this.getListener().onFormResubmission2(view, dontResend, resend);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
      super.onLoadResource(view, url);
      if (WebViewDialog.this.getListener() != null) {
        WebViewDialog.this.getListener().onLoadResource2(view, url);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
      super.onPageFinished(view, url);
      // Relies on onCreate having created progressDialog.
      if (WebViewDialog.this.getProgressDialog().isShowing()) {
        WebViewDialog.this.getProgressDialog().dismiss();
      }
      // Makes the area around the web view (with the close button) transparent.
      WebViewDialog.this.getContentLayout().setBackgroundColor(Color.TRANSPARENT);
      // Reveals the views that createWebView and createCloseButton hid, now that content has
      // loaded.
      WebViewDialog.this.getWebView().setVisibility(View.VISIBLE);
      WebViewDialog.this.getCloseButton().setVisibility(View.VISIBLE);
      if (WebViewDialog.this.getListener() != null) {
        WebViewDialog.this.getListener().onPageFinished2(view, url);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
      DebugLog.log("WebViewDialog", "Webview loading URL: " + url);
      super.onPageStarted(view, url, favicon);
      // Shows the loading dialog on every page start, including later navigations, unless it is
      // already showing.
      if (WebViewDialog.this.getProgressDialog() != null
          && !WebViewDialog.this.getProgressDialog().isShowing()) {
        WebViewDialog.this.getProgressDialog().show();
      }
      if (WebViewDialog.this.getListener() != null) {
        WebViewDialog.this.getListener().onPageStarted2(view, url, favicon);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
    }

    @SuppressWarnings ("deprecation")
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
        final String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      if (WebViewDialog.this.getListener() != null) {
        WebViewDialog.this.getListener().onReceivedError2(view, errorCode, description, failingUrl);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      // When a listener is set, its answer alone decides whether this URL load is taken over from
      // the WebView.
      if (WebViewDialog.this.getListener() != null) {
        return WebViewDialog.this.getListener().shouldOverrideUrlLoading2(view, url);
      }
      else {
        DebugLog.log("WebViewDialog", "LoginClient not set!");
      }
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * Receives each DialogWebViewClient callback after the base handling, plus onCancel from the
   * close button.
   */
  public interface WebViewListener {
    /**
     * @see WebViewClient#onFormResubmission(WebView, Message, Message)
     */
    void onFormResubmission2(WebView view, Message dontResend, Message resend);

    /** Called when the user closes the dialog with the close button. */
    void onCancel();

    /**
     * @see WebViewClient#onLoadResource(WebView, String)
     */
    void onLoadResource2(WebView view, String url);

    /**
     * @see WebViewClient#onPageFinished(WebView, String)
     */
    void onPageFinished2(WebView view, String url);

    /**
     * @see WebViewClient#onPageStarted(WebView, String, Bitmap)
     */
    void onPageStarted2(WebView view, String url, Bitmap favicon);

    /** @see WebViewClient#onReceivedError(WebView, int, String, String) */
    void onReceivedError2(WebView view, int errorCode, String description, String failingUrl);

    /** @see WebViewClient#shouldOverrideUrlLoading(WebView, String) */
    boolean shouldOverrideUrlLoading2(WebView view, String url);
  }

  public final String TAG = "WebViewDialog";
  public String url;
  public WebViewListener listener;

  /**
   * The platform's translucent, no-title theme lets whatever is behind the dialog show around the
   * content. initialUrl may be null, in which case createWebView loads nothing.
   */
  public WebViewDialog(final Context context, final String initialUrl) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.url = initialUrl;
  }

  /**
   * These views are created in onCreate and stay null before it runs.
   */
  public ImageView closeButton;
  public FrameLayout contentLayout;
  public WebView webView;
  public LoadingDialog progressDialog;

  public final static float[] MARGINS_SMALL = new float[] { 20, 60 };
  public final static float[] MARGINS_LARGE = new float[] { 40, 60 };

  public final static FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
                                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT);

  /**
   * A click notifies the listener's onCancel before dismissing. The button starts invisible until
   * onPageFinished shows it. Its drawable has to be set here because onCreate reads the drawable's
   * intrinsic width right after this call.
   */
  public final void createCloseButton() {
    this.closeButton = new ImageView(getContext());
    // Dismiss the dialog when user clicks the close button
    this.closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (WebViewDialog.this.getListener() != null) {
          WebViewDialog.this.getListener().onCancel();
        }
        WebViewDialog.this.dismiss();
      }
    });
    final Drawable crossImage = getContext().getResources().getDrawable(ResourceIds2.closeIcon);
    this.closeButton.setImageDrawable(crossImage);
    this.closeButton.setVisibility(View.INVISIBLE);
  }

  public void loadData(final String baseUrl, final String data, final String mimeType,
      final String encoding, final String historyUrl) {
    // Needs onCreate to have run first, since webView is created there.
    this.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
  }

  /**
   * crossImageWidth is used as equal padding on all four sides of the container, which insets the
   * web view so the close button can overlap its corner. For example, a 48 px icon gives 24 px
   * padding. contentLayout must already exist.
   */
  public final void createWebView(final int crossImageWidth) {
    final LinearLayout webViewContainer = new LinearLayout(getContext());
    this.webView = new WebView(getContext());
    this.webView.setVerticalScrollBarEnabled(true);
    this.webView.setHorizontalScrollBarEnabled(true);
    this.webView.setWebViewClient(new DialogWebViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    if (this.url != null) {
      final Runnable mainContentView = new Runnable() {
        @Override
        public void run() {
          WebViewDialog.this.getWebView().loadUrl(WebViewDialog.this.getUrl());
        }
      };
      // The load is posted to the application's main handler, so it starts only after the current
      // work (onCreate) finishes. url is read when the runnable runs, so a change made before then
      // is still picked up.
      AbstractBaseApplication.mainHandler.post(mainContentView);
    }
    this.webView.setLayoutParams(WebViewDialog.FILL_PARAMS);
    this.webView.setVisibility(View.INVISIBLE);
    webViewContainer.setPadding(crossImageWidth, crossImageWidth, crossImageWidth, crossImageWidth);
    webViewContainer.addView(this.webView);
    this.contentLayout.addView(webViewContainer);
  }

  WebViewListener getListener() {
    return this.listener;
  }

  public void setListener(final WebViewListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the web view so that onPageStarted has a dialog to show.
    this.progressDialog = new LoadingDialog(getContext());
    this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.progressDialog.setMessage("Loading...");
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.contentLayout = new FrameLayout(getContext());
    createCloseButton();
    getContext();
    // The padding is half the close icon's intrinsic width, so createCloseButton must run before
    // this line.
    createWebView(this.closeButton.getDrawable().getIntrinsicWidth() / 2);
    // Added after the web view container, so the FrameLayout draws the button on top of it, at the
    // top-left by default.
    this.contentLayout.addView(this.closeButton, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // This full-size layout is the one whose background onPageFinished turns transparent.
    addContentView(this.contentLayout, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private WebView getWebView() {
    return this.webView;
  }

  private String getUrl() {
    return this.url;
  }

  private LoadingDialog getProgressDialog() {
    return this.progressDialog;
  }

  private FrameLayout getContentLayout() {
    return this.contentLayout;
  }

  private ImageView getCloseButton() {
    return this.closeButton;
  }
}
