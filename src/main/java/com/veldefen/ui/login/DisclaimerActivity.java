/*
 * Shows a disclaimer page and records whether the user accepts it. On creation it sends the user
 * to the splash screen when the app reports an unset default lot size. Otherwise it loads the
 * serialized disclaimer from preferences into a DisclaimerWebView and wires up the Agree and
 * Disagree buttons. Agree either registers a new account from the intent's form extras and then
 * accepts the disclaimer for the new user id, or accepts it for the current session's account.
 * Acceptance posts to the server and, on a zero result code, stores the disclaimer id and time in
 * per-user preferences. For a new disclaimer version, back is blocked and Disagree asks for
 * confirmation.
 */
package com.veldefen.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.UserConfigStorage;
import unnamed.BaseTradingSession;
import unnamed.ColorRes;
import unnamed.EmailPolicyManager;
import unnamed.JsonArrayUtils;
import unnamed.LocaleWrapper;
import unnamed.RegistrationTask;
import unnamed.RegistrationCallback;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.UserAccountApi;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;

public class DisclaimerActivity extends Activity implements ScrollBridge.ScrollListener {


    public LinearLayout contentLayout;
    public Disclaimer disclaimer = null;
    /**
     * True while a new disclaimer version still needs an answer. While it is set, back presses are
     * ignored.
     */
    public boolean newVersion = false;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase, AppNavigation.languageCode));
    }


    /**
     * Makes blocking network requests, so its callers run it off the main thread. Returns false
     * when no disclaimer was loaded, when the server gives no response, or when the "r" code is
     * not 0. A missing "r" reads as -1 and also fails.
     */
    public final boolean acceptDisclaimer(final String groupName, final String email, final String userId) {
        if (disclaimer == null) {
            return false;
        }
        final AppEnvironment2 appEnv = AppEnvironment2.getInstance();
        final JsonArrayUtils task = new JsonArrayUtils(
                appEnv.getAuthInfo().getTradingUrl(),
                userId, "" + disclaimer.getId(),
                "");
        final JSONObject disclaimerRes = task.request(
                LoginTypes.ACCEPT_DISCLAIMER);
        if (disclaimerRes != null) {
            final int returnValue = disclaimerRes.optInt("r", -1);
            if (returnValue == 0) {
                final SharedPreferences prefs = UserWorkspaceStore.preferencesFor
                        (AbstractBaseApplication.appContext, groupName, email, userId);
                final SharedPreferences.Editor editor = prefs.edit();
                // Stores the accepted id and the time in whole seconds since the epoch, cast to
                // int. commit writes before it returns, so both values are saved before the
                // register-login request.
                editor.putInt("disclaimer_version", disclaimer.getId());
                editor.putInt("disclaimer_last_update", (int)(System.currentTimeMillis() / 1000));
                editor.commit();
                final AppEnvironment2 env = AppEnvironment2.getInstance();
                try {
                    // An IOException or a JSONException is only logged, and the acceptance still
                    // returns true because the preferences were already written.
                    UserAccountApi.requestJsonFromUrls(UserAccountApi.buildRegisterLoginUrl(
                            env.getAuthInfo().getTradingUrl(), userId, env.getSessionToken()));
                } catch(IOException e) {
                    Log.e(DisclaimerActivity.class.getCanonicalName(), "Register-login request failed", e);
                } catch(JSONException e) {
                    Log.e(DisclaimerActivity.class.getCanonicalName(), e.getMessage());
                }
                return true;
            }
        }
        return false;
    }

    public final boolean redirectIfNotLoggedIn() {
        // When isDefaultLotSizeUnset is true, the splash activity is queued through
        // setPendingNavigation instead of started here. The false result makes onCreate stop
        // before any layout is set.
        if (getBaseApplication().isDefaultLotSizeUnset()) {
            final Intent intent = new Intent();
            intent.setClass(this, getBaseApplication().getSplashActivityClass());
            getBaseApplication().setPendingNavigation(
                    new ActivityLauncher(this, intent, 0, 0, true));
            return false;
        } else {
            return true;
        }
    }

    public final HoloButton findStyledButton(final int id) {
        // The id must name a HoloButton in the current layout, or the cast throws
        // ClassCastException.
        final HoloButton b = (HoloButton)findViewById(id);
        b.setBackgroundResource(ResourceIds2.buttonBackground);
        b.setTextColor(getResources().getColor(ColorRes.buttonText));
        return b;
    }

    public final AbstractBaseApplication getBaseApplication() {
        return (AbstractBaseApplication)getApplication();
    }

    public final BaseTradingSession getLoginSession() {
        return getBaseApplication().getCurrentSession();
    }

    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a new version is pending. The agree path clears newVersion
        // first, so its own onBackPressed call does close the screen.
        if (!newVersion) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!redirectIfNotLoggedIn()) {
            return;
        }

        setContentView(ResourceIds4.activityDisclaimer);
        Intent intent =getIntent();

        // Form values from the registration screen. A non-null etEmail is what selects the
        // registration path on Agree.
        final String etFName  = intent.getStringExtra("etFName");
        final String etLName = intent.getStringExtra("etLName");
        final String etCompany= intent.getStringExtra("etCompany");
        final String etCountry = intent.getStringExtra("etCountry");
        final String spCountryCode= intent.getStringExtra("spCountryCode");
        final String etEmail = intent.getStringExtra("etEmail");
        final String etPhone= intent.getStringExtra("etPhone");
        final String etPassword= intent.getStringExtra("etPassword");

        contentLayout = (LinearLayout)findViewById(ViewIds.disclaimerContent);

        View agreeButton = findStyledButton(ViewIds.agreeButton);

        View disagreeButton = findStyledButton(ViewIds.disagreeButton);

        // The content is shown right away. onScrollEnd calls showContent again once the page
        // reports that it was scrolled to the end.
        showContent();

        newVersion = intent.getBooleanExtra("com.veldefen.disclaimer_is_new_version", false);

        final SharedPreferences prefs = UserConfigStorage.getPreferences(this);
        // A missing or unreadable entry leaves disclaimer null. The web view then loads an empty
        // page, and acceptDisclaimer returns false.
        try {
            disclaimer = (Disclaimer) StringUtils3.deserializeFromBase64(
                    prefs.getString("disclaimer", null));
        } catch(Exception e) {
            e.printStackTrace();
        }

        DisclaimerWebView disclaimerContent = findViewById(ViewIds.disclaimerWebView);
        disclaimerContent.loadDisclaimer(disclaimer, this);

        final BaseTradingSession tradingSession = getLoginSession();
        final EmailPolicyManager policyManager = getBaseApplication().getDisclaimerPolicies();
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is chosen only when this is not a new version and the intent
                // carried an email.
                if (!newVersion && etEmail != null) {
                    // register the new account, then accept the disclaimer for it
                    final AppEnvironment2 env = AppEnvironment2.getInstance();
                    final String token = env.getAuthInfo().getCode();

                    RegistrationTask task = new RegistrationTask(DisclaimerActivity.this,LoginTypes.REGISTER, etFName, etLName,etCompany,etCountry, spCountryCode,
                            etEmail,etPhone,etPassword,null, token);
                    task.setCallback(new RegistrationCallback() {
                        @Override
                        public void onRegistered(final String userId) {
                            // acceptDisclaimer blocks on the network, so it gets its own thread.
                            // checkAndFetch is called right away and does not wait for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    acceptDisclaimer(token, etEmail, userId);
                                }
                            }).start();
                            policyManager.checkAndFetch(
                                    (AbstractBaseApplication)DisclaimerActivity.this.getApplication(),
                                    DisclaimerActivity.this,
                                    StringRes.disclaimer,
                                    true,
                                    userId,
                                    false);
                        }
                    });
                    task.execute(new Void[0]);

                } else {
                    // accept the disclaimer for the account of the current session
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread before acceptDisclaimer runs, so the
                            // screen closes with RESULT_OK whatever the server later answers.
                            // newVersion is cleared first so that onBackPressed is not ignored.
                            AbstractBaseApplication.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newVersion = false;
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            });
                            // The policy check runs only when the acceptance succeeded.
                            final UserAccount account = tradingSession.getSettings();
                            if (acceptDisclaimer(account.getGroupName(), account.getEmail(), account.getUserId())) {
                                policyManager.checkAndFetch(
                                        (AbstractBaseApplication)DisclaimerActivity.this.getApplication(),
                                        DisclaimerActivity.this,
                                        0,
                                        false,
                                        account.getUserId(),
                                        false);
                            }
                        }
                    }).start();

                }
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!newVersion) {
                    onBackPressed();
                } else {
                    // Id 23 is the exit confirmation that onCreateDialog builds.
                    showDialog(23);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // For any id other than 23, this dialog is returned without a title, message or buttons.
        final ThemedAlertDialog dialog = new ThemedAlertDialog(this);
        // exit confirmation for a new disclaimer version
        if (id == 23) {
            final Resources resources = getResources();
            dialog.setTitle(StringRes.disclaimerExitTitle);
            dialog.setMessage(resources.getText(StringRes.disclaimerExitMessage));
            // Exit ends the screen with RESULT_CANCELED, so the caller can tell the disclaimer was
            // refused.
            dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "Exit",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DisclaimerActivity.this.setResult(RESULT_CANCELED);
                            DisclaimerActivity.this.finish();
                        }
                    }
            );
            dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getString(StringRes.cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, which happens on its own when a dialog
                        // button is pressed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // onPause and onDestroy both clear the current-activity record and onResume sets it again,
        // so the record points here only while the screen is in front.
        getBaseApplication().clearCurrentActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getBaseApplication().clearCurrentActivity(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseApplication().setCurrentActivity(this);
    }

    @Override
    public void onScrollEnd() {
        showContent();
    }
}
