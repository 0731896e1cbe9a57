/*
 * Shows a terms disclaimer with an acceptance checkbox and sends the user's choice back. getView
 * builds the view once and starts loadDisclaimer. That method fetches the acceptance record and
 * disclaimer HTML on the session executor, caching the HTML in shared preferences. It then posts
 * to the main handler to fill the web view and enable the checkbox. Checkbox changes update
 * checked and notify the listener, and submitAgreement sends the choice only when it differs from
 * the loaded acceptance. The fields agreed and version are written on the executor thread and read
 * later on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsDisclaimerController {

    private CheckedListener listener;

    public interface CheckedListener {
        void onChecked(boolean checked);
    }

    private final Context context;
    private final ChartStyle settings;
    private final SharedPreferences prefs;
    private final String appId;
    private final BaseTradingSession services;
    private final DisclaimerRepository repository;

    /**
     * Null until an acceptance record loads, and then submitAgreement always sends; otherwise it
     * holds the accepted flag from the record.
     */
    private Boolean agreed;
    private boolean checked = false;
    private DisclaimerView holder;
    /**
     * Disclaimer id from the acceptance record; it stays -1 until a record loads and is sent as is
     * by submitAgreement.
     */
    private int version = -1;

    public TermsDisclaimerController(Context context, CheckedListener listener) {
        this.context = context;
        this.listener = listener;
        // The application context must be a BaseApplication, since the settings, session,
        // repository and app id all come from it.
        final BaseApplication baseApp = (BaseApplication) context.getApplicationContext();
        this.settings = baseApp.getChartStyle();

        this.prefs = UserConfigStorage.getPreferences(context);

        this.services = baseApp.getCurrentSession();
        this.repository = services.getConnectionInfo();

        this.appId = baseApp.getAppId();
    }

    public View getView() {
        // The view is built and loading starts only on the first call; later calls return the same
        // root.
        if (holder == null) {
            holder = new DisclaimerView();
            loadDisclaimer();
        }
        return holder.root;
    }

    private class DisclaimerView {
        private WebView webView;
        private View root;
        private View stubView;
        private CheckBox checkBox;

        DisclaimerView() {
            bindViews();
        }

        private void bindViews() {
            root = View.inflate(context, ResourceIds4.disclaimerLayout, null);
            webView = root.findViewById(ViewIds.disclaimerWebView);
            webView.setBackgroundColor(settings.getDecimals());

            checkBox = root.findViewById(ViewIds.disclaimerCheckBox);
            ViewStyles.applyDefaultTheme(checkBox);
            checkBox.setText(context.getResources().getString(StringRes.disclaimerCheckBoxText));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    updateChecked(isChecked);
                }
            });

            // initial as disabled
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
        }

        void applyContent(String content, boolean checked) {
            // fill the text color placeholder according to the theme
            content = content.replace("[COLOR]", settings.isDark() ? "white" : "black");
            // The theme color from getScaleText replaces the fixed background color, and in the
            // light theme it also replaces the fixed text color.
            content = content.replace("background-color: #000000", "background-color: " + "#" + settings.getScaleText());
            if(!settings.isDark()) {
                content = content.replace("color: #ffffff", "color: " + "#" + settings.getScaleText());
            }

            // replace all http to https to let webview load https link only
            content = content.replace("http:", "https:");

            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", "about:blank");

            // enable the checkbox and apply the last acceptance state
            checkBox.setEnabled(true);
            // CompoundButton notifies only on a real change, so applying a stored acceptance of
            // true reaches updateChecked and the listener.
            checkBox.setChecked(checked);
        }

        void show() {
            showContent();
        }

        void hide() {
            hideContent();
        }

        private void hideContent() {
            // Hiding before the first show does nothing.
            if (stubView != null)
                stubView.setVisibility(View.GONE);
        }

        private void showContent() {
            // A ViewStub can be inflated only once, so the inflated view is kept and its
            // visibility is toggled on later calls.
            if (stubView == null)
                stubView = ((ViewStub) root.findViewById(ViewIds.disclaimerLoadingStub)).inflate();
            else
                stubView.setVisibility(View.VISIBLE);
        }
    }

    private void loadDisclaimer() {
        // The loading view is shown before the background request starts.
        if (holder != null)
            holder.show();

        services.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String userId = services.getSettings().getUserId();
                final String lang = AppNavigation.languageCode;

                DisclaimerAcceptance acceptance = repository.getAcceptance(userId, appId, lang);
                // With no acceptance record nothing is posted, so the loading view stays and the
                // checkbox stays disabled.
                if (acceptance != null) {
                    agreed = acceptance.getAccepted();
                    version = acceptance.getDisclaimerId();

                    final int latestVersion = acceptance.getVersion();

                    // Content is cached per language and version: language en with version 3 reads
                    // the key tc_disclaimer_content_en_3.
                    String content = prefs.getString("tc_disclaimer_content_" + AppNavigation.languageCode + "_" + latestVersion, null);
                    if (content == null) {
                        // load remotely
                        final DisclaimerText disclaimer = repository.getDisclaimerService().fetchDisclaimers(lang, null);
                        if (disclaimer != null) {
                            content = disclaimer.getContent();
                            // Stored under the fetched disclaimer's own version, so a later load
                            // reuses it only when that version matches the record's version.
                            prefs.edit()
                                    .putString("tc_disclaimer_content_" + AppNavigation.languageCode + "_" + disclaimer.getVersion(), content)
                                    .apply();
                        }
                    }

                    final String finalContent = content;
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder != null)
                                holder.hide();

                            // Null content means neither the cache nor the remote fetch returned
                            // text.
                            if (finalContent == null) {
                                Toast.makeText(context, StringRes.disclaimerError, Toast.LENGTH_LONG).show();
                            } else if (holder != null){
                                // apply agreement state if has
                                holder.applyContent(finalContent, agreed == Boolean.TRUE);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    private void updateChecked(boolean checked) {
        setChecked(checked);
    }

    private void setChecked(boolean checked) {
        this.checked = checked;

        if (listener != null)
            listener.onChecked(checked);
    }

    public void submitAgreement() {
        // Skips the request when the loaded acceptance already equals the checkbox state, for
        // example when agreed is true and checked is true.
        if (agreed != null && (agreed == checked))
            return;

        final DisclaimerAcceptanceRequest acceptance = new DisclaimerAcceptanceRequest(services.getSettings().getUserId());
        acceptance.setAppId(appId);
        acceptance.setAccepted(checked);
        acceptance.setDisclaimerId(version);

        final JsonCallback cb = new JsonCallback() {
            @Override
            public void onMessage(final JSONObject json) {
                try {
                    // Parsing first means a malformed reply throws before the repository's
                    // accepted flag is changed.
                    DisclaimerAcceptance.fromJson(json);
                    repository.setDisclaimerAccepted(checked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, StringRes.disclaimerError, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        services.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The second argument passes whether an acceptance record was loaded.
                repository.getDisclaimerService().sendRequest(acceptance, agreed != null, cb);
            }
        });
    }
}
