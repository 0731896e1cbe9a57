/*
 * Shows one URL in a WebView with a progress indicator over it. newInstance stores the URL in the
 * fragment arguments, onCreate reads it back into url, and onCreateView builds the view and starts
 * loading. The web view client keeps http and https links inside the view and hands intent and
 * other schemes to outside apps. It also asks the user about SSL errors and shows the indicator
 * between page start and finish. File chooser requests go out through startActivityForResult, and
 * the pending callback is held in fileCallback until onActivityResult answers it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

import java.net.URISyntaxException;

public class WebViewFragment extends BaseFragment {
  private static final String EXTRA_URL = "com.veldefen.URL";
  /**
   * Request code that ties onActivityResult back to the chooser started in onShowFileChooser.
   */
  private static final int FILECHOOSER_RESULTCODE = 9;
  public String url;
  /**
   * At most one pending chooser callback; it is cleared after each answer so none is answered
   * twice.
   */
  public ValueCallback<Uri[]> fileCallback;

  public static WebViewFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putString(EXTRA_URL, url);
    WebViewFragment fragment = new WebViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Ignores results of other requests, and results arriving when no chooser is pending.
    if (requestCode != FILECHOOSER_RESULTCODE || fileCallback == null) {
      return;
    }

    fileCallback
        .onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    fileCallback = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the arguments bundle set by newInstance; without it getArguments returns null and this
    // throws.
    url = getArguments().getString(EXTRA_URL);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    FrameLayout layout = new FrameLayout(inflater.getContext());

    final View progressBar =
        inflater.inflate(LayoutIds2.progressIndicator, layout, false);

    WebView webView = new WebView(inflater.getContext());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimetype,
                                  long contentLength) {
        // Only a download of the fragment's own URL, compared case-insensitively, is handed to a
        // viewer app; other downloads are ignored.
        if (!url.equalsIgnoreCase(WebViewFragment.this.url)) {
          return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        Activity activity = getActivity();
        if (activity != null) {
          try {
            activity.startActivity(i);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The activity is finished even when no app could open the URL.
          activity.finish();
        }
      }
    });

    webView.setWebViewClient(new WebViewClient() {
      /**
       * Opens "intent" and non-http(s) urls outside the web view.
       *
       * @return true if the url was handled here
       */
      public final boolean handleUrl(String url) {
        if (url.startsWith("intent")) {
          try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Makes the intent browsable, clears any explicit component and selector, and strips
            // the URI permission grant flags. The parsed URL can then only start a browsable
            // activity the system resolves, without passing on URI access.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
          } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
          }
          // Returns true even when parsing or starting fails, so the web view never tries to load
          // an intent URL itself.
          return true;
        } else if (!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) {
          return AppUtils
              .openUrl(WebViewFragment.this.getActivity(), url);
        }
        // http and https URLs return false and load in the web view.
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
        // Zoom out as far as possible
        while (view.zoomOut());
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedSslError(final WebView view,
                                     final SslErrorHandler handler,
                                     SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(view.getContext().getString(StringIds.sslErrorMessage,
                                                       error.getUrl()));
        builder.setPositiveButton(StringIds.positiveButtonText,
                                  (dialog, which) -> handler.proceed());
        builder.setNegativeButton(StringIds.negativeButtonText,
                                  (dialog, which) -> handler.cancel());
        Activity activity = getActivity();
        if (activity != null) {
          // The dialog is built and shown only while attached to an activity; the user's choice
          // either proceeds with or cancels the load.
          activity.runOnUiThread(() -> builder.create().show());
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url) || super.shouldOverrideUrlLoading(view, url);
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onShowFileChooser(WebView webView,
                                       ValueCallback<Uri[]> filePathCallback,
                                       FileChooserParams fileChooserParams) {
        if (fileCallback != null) {
          // A callback still pending from an earlier request is answered with null before this one
          // replaces it.
          fileCallback.onReceiveValue(null);
          fileCallback = null;
        }

        fileCallback = filePathCallback;

        Intent intent = fileChooserParams.createIntent();
        try {
          startActivityForResult(intent, FILECHOOSER_RESULTCODE);
        } catch (ActivityNotFoundException e) {
          // Returning false with the callback dropped reports that no chooser is shown.
          fileCallback = null;
          Toast.makeText(AbstractBaseApplication.appContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
          return false;
        }
        return true;
      }
    });

    layout.addView(webView);
    // Added after the web view so the indicator draws on top of it.
    layout.addView(progressBar);

    webView.loadUrl(url);

    return layout;
  }
}
