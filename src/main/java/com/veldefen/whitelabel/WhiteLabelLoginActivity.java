/*
 * Builds the white-label login screen, checks the typed credentials and starts the login by
 * running an OtpSetupTask with a LoginDetails object. Buttons for providers 0 and 1 are shown only
 * when that environment has a provider with a subtype that has a URL; tapping one opens that URL
 * in BrowserActivity. onResume can fill the fields from inherited values and, when an environment
 * string is present, selects it and submits the form by itself.
 */
package com.veldefen.whitelabel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.ui.web.BrowserActivity;

import java.util.List;

import unnamed.AccountCallback;
import unnamed.AppNavigation;
import unnamed.UserConfigStorage;
import unnamed.ChartStyle;
import unnamed.LoginDetails;
import unnamed.LoginHelper;
import unnamed.OtpSetupTask;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.StringUtils3;

public class WhiteLabelLoginActivity extends AbstractLoginActivity {
    public Button firstProviderButton;
    public Button secondProviderButton;
    public Button loginButton;
    public TextView infoText;
    public RadioGroup accountTypeGroup;
    public CheckBox rememberCheckBox;
    public LoginHelper loginHelper;

    @Override
    public void performAutoLogin() {
        ChartStyle style = getAppInstance().getChartStyle();

        Intent intent = getIntent();
        String username = intent.getStringExtra("USERNAME");
        if (username == null) {
            username = "";
        }
        String password = intent.getStringExtra("REMEMBER_PASSWORD");
        if (password == null) {
            password = "";
        }

        setContentView(ResourceIds4.accountSection);

        LinearLayout layout = (LinearLayout) findViewById(ViewIds.loginBackground);
        if (layout != null) {
            layout.setDrawingCacheEnabled(true);
            layout.setBackgroundColor(style.getDecimals());
        }

        logoView = (ImageView) findViewById(ViewIds.loginLogo);
        logoView.setImageDrawable(ViewStyles.getPrimaryDrawable(style, AbstractBaseApplication.resources));

        usernameField = (EditText) findViewById(ViewIds.usernameInput);
        passwordField = (EditText) findViewById(ViewIds.passwordInput);

        firstProviderButton = (Button) findViewById(ViewIds.firstProviderButton);

        // Provider index 0 matches environment 0 through findProvider; without a subtype that has
        // a URL the button is hidden instead of opening an empty page.
        if (hasProvider(0)) {
            firstProviderButton.setText(StringRes.firstProviderTitle);
            firstProviderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openProviderPage(0);
                }
            });
        } else {
            firstProviderButton.setVisibility(View.GONE);
        }

        secondProviderButton = (Button) findViewById(ViewIds.secondProviderButton);

        if (hasProvider(1)) {
            secondProviderButton.setText(StringRes.secondProviderTitle);
            secondProviderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openProviderPage(1);
                }
            });
        } else {
            secondProviderButton.setVisibility(View.GONE);
        }

        infoText = (TextView) findViewById(ViewIds.infoText);
        infoText.setText(StringRes.loginInfo);

        rememberCheckBox = (CheckBox) findViewById(ViewIds.rememberCheckBox);
        accountTypeGroup = (RadioGroup) findViewById(ViewIds.environmentGroup);

        if (ViewStyles.isRtl()) {
            usernameField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
        }

        usernameField.setText(username);
        passwordField.setText(password);

        loginButton = (Button) findViewById(ViewIds.loginButton);
        loginButton.setTextColor(AppNavigation.getAppState().getAccentColor());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked(v);
            }
        });

        TextView restoreButton = (TextView) findViewById(ViewIds.restoreButton);
        TextView registerButton = (TextView) findViewById(ViewIds.registerButton);

        TextView loginTitleText = (TextView) findViewById(ViewIds.secondEnvironmentOption);
        TextView overTitleText = (TextView) findViewById(ViewIds.firstEnvironmentOption);

        ViewStyles.applyDefaultTheme(loginTitleText);
        ViewStyles.applyDefaultTheme(overTitleText);
        ViewStyles.applyDefaultTheme(infoText);
        ViewStyles.applyDefaultTheme((TextView) findViewById(ViewIds.titleText));
        ViewStyles.applyDefaultTheme(usernameField);
        ViewStyles.applyDefaultTheme(passwordField);
        ViewStyles.applyDefaultStyle(restoreButton);
        ViewStyles.applyDefaultStyle(registerButton);

        // Set up last, after the restore and register views have been found and styled.
        loginHelper = new LoginHelper(this, restoreButton, registerButton);
        loginHelper.init();
    }

    /**
     * True only when a provider exists for this environment and at least one of its subtypes
     * returns a non-null URL; a null or empty subtype list gives false.
     */
    public boolean hasProvider(final int paramInt) {
        TradingProvider provider = findProvider(paramInt);
        boolean hasProvider = false;
        if (provider != null) {
            List<AccountCallback> subtypes = provider.getSubtypes();
            if (subtypes != null && subtypes.size() > 0) {
                for (int i = 0; i < subtypes.size(); i++) {
                    AccountCallback accountCallback = subtypes.get(i);
                    if (accountCallback.getUrl() != null) {
                        hasProvider = true;
                        break;
                    }
                }
            }
        }

        return hasProvider;
    }

    /**
     * Returns the first provider whose environment equals the argument, or null when the list is
     * null or has no match.
     */
    public final TradingProvider findProvider(int environment) {
        AbstractBaseApplication app = getAppInstance();
        List<TradingProvider> tradingProviders = app.getTradingProviders();
        if (tradingProviders != null) {
            for (int i = 0; i < tradingProviders.size(); i++) {
                TradingProvider tradingProvider = tradingProviders.get(i);

                if (tradingProvider.getEnvironment() == environment) {
                    return tradingProvider;
                }
            }
        }

        return null;
    }

    /**
     * Clears the session first, then stops with a focused field and a toast on the first blank
     * entry, checking the username before the password.
     */
    public void onLoginClicked(View v) {
        resetSession();

        String username = usernameField.getText().toString();
        if (StringUtils3.isBlank(username)) {
            usernameField.requestFocus();
            Toast.makeText(this, AbstractBaseApplication.resources.getString(StringRes.usernameRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        String password = passwordField.getText().toString();
        if (StringUtils3.isBlank(password)) {
            passwordField.requestFocus();
            Toast.makeText(this, AbstractBaseApplication.resources.getString(StringRes.passwordRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The clicked view supplies the window token needed to hide the keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // the first environment option maps to environment 0, anything else to 1
        int environment = (accountTypeGroup != null)
                && accountTypeGroup.getCheckedRadioButtonId() == ViewIds.firstEnvironmentOption ? 1 : 0;
        // If the radio group is missing, the ternary gives 0 and the flip turns it into
        // environment 1.
        environment = environment ^ 1;

        boolean rememberMe = (rememberCheckBox != null) && rememberCheckBox.isChecked();

        // When the inherited email is not blank, the inherited rememberMe value and region take
        // the place of the checkbox state and the typed username.
        if (!StringUtils3.isBlank(this.email)) {
            rememberMe = this.rememberMe;
            username = this.region;
        }

        LoginDetails account = new LoginDetails(username, password);
        account.setCount(environment);
        // Tests the inherited username field, not the local username variable.
        account.setEnabled(this.username != null);
        account.setSummary(this.email);
        account.setDescription(this.region);
        account.setSelected(rememberMe);

        OtpSetupTask task = new OtpSetupTask(this, account);
        // The login runs on the application's executor and not on the UI thread.
        task.executeOn(getAppInstance().getExecutor());
    }

    public void openProviderPage(int providerId) {
        resetSession();

        TradingProvider provider = findProvider(providerId);
        // Uses the first subtype that has a URL, matching what hasProvider requires.
        String url = null;
        // The provider is used without a null check, so this should be called only when
        // hasProvider has returned true for the same index.
        List<AccountCallback> subtypes = provider.getSubtypes();
        for (int i = 0; i < subtypes.size() && url == null; i++) {
            url = subtypes.get(i).getUrl();
        }
        AbstractBaseApplication app = getAppInstance();

        Button providerButton = providerId == 0 ? firstProviderButton : secondProviderButton;
        CharSequence title = providerButton.getText();
        BrowserActivity.LeaveActivityDialogParams params = new BrowserActivity.LeaveActivityDialogParams();
        params.message = getString(StringRes.leaveAppMessage);
        params.title = getString(StringRes.leaveAppTitle);

        if (URLUtil.isHttpUrl(url)) {
            url = url.replaceFirst("http://", "https://");
        }

        // The browser shows a leave-app dialog with this title and message, and uses the
        // application's launch activity class for the way back.
        BrowserActivity.startWithDialog(this, url, title.toString(), app.getLaunchActivityClass(), params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetSession();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = UserConfigStorage.getPreferences(this);

        // A newly registered username is used once: it fills the field and is then cleared, so it
        // is not filled in again on later resumes.
        String newRegisteredUsername = preferences.getString("NEW_REGISTERED_USERNAME", null);
        if (newRegisteredUsername != null) {
            usernameField.setText(newRegisteredUsername);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("NEW_REGISTERED_USERNAME", null);
            editor.apply();
        }

        // Values inherited from the base activity replace what the fields show, and the username
        // overrides any newly registered one.
        if (password != null) {
            passwordField.setText(password);
        }

        if (username != null) {
            usernameField.setText(username);
        }

        if (environment != null) {
            int environment = 0;
            try {
                // A value that is not a number keeps environment 0, which selects the first
                // option.
                environment = Integer.parseInt(this.environment);
            } catch (NumberFormatException e) {
            }
            // This is the reverse of the mapping in onLoginClicked: 0 selects the first option,
            // and any other number, such as 2, selects the second, which then submits as
            // environment 1.
            accountTypeGroup.check(environment == 0 ? ViewIds.firstEnvironmentOption : ViewIds.secondEnvironmentOption);

            rememberCheckBox.setChecked(true);

            // The login button view is passed so onLoginClicked has a window token for hiding the
            // keyboard.
            onLoginClicked(findViewById(ViewIds.loginButton));
        }

        if (usernameField != null) {
            usernameField.requestFocus();
        }
    }
}
