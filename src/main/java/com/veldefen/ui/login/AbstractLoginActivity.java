/*
 * Base for login screens that fills the username, password and environment fields from the
 * launching intent and then hands off to the subclass's performAutoLogin. Extras are read only
 * when the intent action is the register-account action, and the three fields are cleared when the
 * intent has no extras. It also builds the context with the app's language and makes three
 * inherited hooks final no-ops.
 */
package com.veldefen.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldefen.ui.BaseActivity;

import unnamed.AppNavigation;

public abstract class AbstractLoginActivity extends BaseActivity {

	public EditText usernameField;
	public EditText passwordField;
	public String username;
	public String password;
	public String environment;
	public boolean rememberMe;
	public String email;
	public String region;
	public final String encodedToken = "VGtneVdrbGlUVmxVVWc9PQ==";
    public ImageView logoView;

	public abstract void performAutoLogin();

	/**
	 * Every start of a login screen goes through performAutoLogin, which sets up the form and logs
	 * in at once when the launching intent brought the credentials; only a start without an intent
	 * does not.
	 */
	public boolean shouldAutoLogin(Intent intent) {
		return intent != null;
	}

    @Override
    public void attachBaseContext(Context newBase) {
        // The language comes from AppNavigation's static locale at attach time, which is before
        // onCreate runs.
        super.attachBaseContextWithLocale(newBase, AppNavigation.locale.getLanguage());
    }

	@Override
	public final boolean clearAnnouncementFilter(String errKey) {
		return false;
	}

	@Override
	public final void showEmailPolicyDialog() {}

	@Override
	public final boolean refreshAnnouncements(String errKey) {
		return false;
	}

	public final void resetSession() {
		getAppInstance().clearCurrentSession();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Extras with any other action leave the three fields untouched, so on a fresh instance
		// they stay null.
		if (bundle != null) {
			if ("com.veldefen.REGISTER_ACCOUNT".equals(getIntent().getAction())) {
				username = bundle.getString("username");
				password = bundle.getString("password");
				environment = bundle.getString("environment");
			}

		} else {
			username = null;
			password = null;
			environment = null;
		}
		// Runs after the fields are set, so performAutoLogin can read them.
		if (shouldAutoLogin(getIntent())) {
			performAutoLogin();
		}
	}
}
