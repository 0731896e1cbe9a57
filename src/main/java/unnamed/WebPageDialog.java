/*
 * Setup methods only store fields: setup stores the url, callback and placeholders, setShowButton
 * stores the button flag, and setCheckboxOptions stores the checkbox flag and listener. buildView
 * reads these fields, so they must be set before it runs. When a url is set, the message view is
 * hidden and the web view loads the page. After each page finishes, a script passes the app state
 * name and any placeholders to the page. A navigation whose url contains "doneclicked" is
 * intercepted instead of loaded: it notifies the callback and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldefen.ui.views.HoloCheckBox;
import com.veldefen.ui.views.NeverToBeUsedDialog;

import org.json.JSONObject;

/**
 * Dialog showing a web page, with an optional button and an optional "don't show again" checkbox.
 */
public class WebPageDialog extends NeverToBeUsedDialog {

    /**
     * May be null; every use checks for null first, so the dialog still dismisses without it.
     */
    public AnnouncementListener callback;
    public boolean showButton;
    public HoloCheckBox dontShowAgainBox;
    public boolean showCheckbox;
    /**
     * Listener handed to the checkbox when showCheckbox is true.
     */
    public CompoundButton.OnCheckedChangeListener m;
    public WebView webView;
    public String url;
    public JSONObject placeholders;

    /**
     * Instantiates a new web page dialog.
     *
     * @param context the context
     */
    public WebPageDialog(Context context) {
        super(context);
    }

    @Override
    public ViewGroup buildView() {
        ViewGroup rootView = super.buildView();
        // The root returned by super must contain these ids, or the cast or later calls fail.
        RelativeLayout dialogLayout = (RelativeLayout) rootView.findViewById(ViewIds3.dialogLayout);
        LinearLayout.LayoutParams widthAndHeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogLayout.setLayoutParams(widthAndHeight);

        if (url != null) {
            // The message view is hidden only when a url is given; without a url it stays, and no
            // web view or button is set up.
            dialogLayout.findViewById(ViewIds3.messageView).setVisibility(View.GONE);
            webView = (WebView) dialogLayout.findViewById(ViewIds2.webView);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view,final String url) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("javascript:");
                    sb.append("(function(){");
                    sb.append("changeSkin(\"" + AppNavigation.getAppState().getName() + "\");");
                    if (getPlaceholders(WebPageDialog.this) != null) {
                        // quoted as a JS string literal so the JSON text reaches the page unchanged
                        sb.append("changePlaceholders(" + JSONObject.quote(getPlaceholders(WebPageDialog.this).toString()) + ");");
                    }
                    sb.append("})()");
                    view.loadUrl(sb.toString());
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This is a substring test on the whole url, so "doneclicked" anywhere in the
                    // path or query matches. Returning true stops the WebView from loading it; any
                    // other url returns false and loads normally.
                    if (url.contains("doneclicked")) {
                        Log.d(WebPageDialog.class.getName(), "shouldOverrideUrlLoading: " + url);
                        if (getCallback(WebPageDialog.this) != null) {
                            getCallback(WebPageDialog.this).onDone();
                        }
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // The button is set up only inside the url branch, so showButton has no effect when
            // url is null.
            if (showButton) {
                Button button = (Button) dialogLayout.findViewById(ViewIds.actionButton);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback is notified before dismiss. With no callback, the click
                        // just closes the dialog.
                        if (getCallback(WebPageDialog.this) != null) {
                            getCallback(WebPageDialog.this).onButtonClick();
                        }
                        dismiss();
                    }
                });
            }
        }

        // Independent of url: the checkbox can appear even when only the message view is shown.
        if (showCheckbox) {
            dontShowAgainBox = (HoloCheckBox) dialogLayout.findViewById(ViewIds2.dontShowAgainCheckBox);
            dontShowAgainBox.setVisibility(View.VISIBLE);
            dontShowAgainBox.setText("Don't show again!");
            dontShowAgainBox.setOnCheckedChangeListener(m);
        }


        return rootView;
    }

    /**
     * Returns false when the box was never built, either because showCheckbox was false or because
     * buildView has not run yet.
     */
    public boolean isDontShowAgainChecked() {
        boolean result = false;
        if (dontShowAgainBox != null) {
            result = dontShowAgainBox.isChecked();
        }
        return result;
    }

    /**
     * Takes effect only if called before buildView runs.
     */
    public void setCheckboxOptions(boolean showCheckbox,
                                   CompoundButton.OnCheckedChangeListener m) {
        this.showCheckbox = showCheckbox;
        this.m = m;
    }

    /**
     * Prepares this dialog to show an announcement and its due callback.
     *
     * @param url           the url to show
     * @param callback      the callback to send back
     * @param placeholders  key-value substitution for placeholder texts
     */
    public void setup(final String url, AnnouncementListener callback,
                      JSONObject placeholders) {
        // Only stores the values; nothing loads until buildView reads them.
        this.url = url;
        this.callback = callback;
        this.placeholders = placeholders;
    }

    public void setShowButton(boolean show) {
        showButton = show;
    }

    /**
     * Shows this dialog, optionally stretched to fill the window.
     */
    public void showDialog(boolean immersive) {
        // The window attributes are changed after show, resizing the shown window to fill its
        // parent in both directions.
        super.show();
        if (immersive) {
            final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(windowParams);
        }

    }

    /**
     * Gets the callback.
     *
     * @return the AnnouncementListener instance
     */
    public static AnnouncementListener getCallback(WebPageDialog dialog) {
        // Static accessors that the anonymous listeners above use to read the current callback and
        // placeholders at event time.
        return dialog.callback;
    }

    public static JSONObject getPlaceholders(WebPageDialog dialog) {
        return dialog.placeholders;
    }
}
