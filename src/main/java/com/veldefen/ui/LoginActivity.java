package com.veldefen.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.ui.login.DisclaimerActivity;
import com.veldefen.ui.splash.SplashScreenActivity;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import unnamed.AppUtils;
import unnamed.BaseLoginTask;
import unnamed.SpinnerDialogTask;
import unnamed.Startable;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ViewIds;

/**
 * The login screen of the app: user name and password, and a sign-in button that runs the login
 * and, on success, opens the tabs. A user name handed over by the splash screen is filled in, and
 * credentials handed over by the registration are logged in at once.
 */
public class LoginActivity extends AbstractLoginActivity {
    public Button loginButton;

    @Override
    public void performAutoLogin() {
        setContentView(ResourceIds4.activity_login);
        usernameField = (EditText) findViewById(ViewIds.username_input);
        passwordField = (EditText) findViewById(ViewIds.password_input);
        loginButton = (Button) findViewById(ViewIds.loginButton);

        usernameField.setText(username != null ? username : getIntent().getStringExtra("USERNAME"));
        if (password != null) {
            passwordField.setText(password);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClicked();
            }
        });

        if (!StringUtils3.isBlank(username) && !StringUtils3.isBlank(password)) {
            login(username, password);
        }
    }

    public void onLoginClicked() {
        String user = usernameField.getText().toString();
        if (StringUtils3.isBlank(user)) {
            usernameField.requestFocus();
            Toast.makeText(this, StringRes.usernameRequired, Toast.LENGTH_SHORT).show();
            return;
        }
        String pass = passwordField.getText().toString();
        if (StringUtils3.isBlank(pass)) {
            passwordField.requestFocus();
            Toast.makeText(this, StringRes.passwordRequired, Toast.LENGTH_SHORT).show();
            return;
        }
        login(user, pass);
    }

    /**
     * Logs in with the password's MD5 hash, the form in which the app stores and sends passwords,
     * while a spinner shows. On success the disclaimer opens when the server asks for it, else the
     * tabs; a failure is shown in a dialog.
     */
    public void login(final String user, final String pass) {
        resetSession();
        new SpinnerDialogTask(this) {
            public BaseLoginTask loginTask;

            @Override
            public Object runInBackground(Startable startable) throws IOException, InterruptedException, JSONException, SAXException {
                loginTask = new BaseLoginTask(getBaseApplication(), user, null, AppUtils.md5Hex(pass), null, AbstractBaseApplication.deviceId, false);
                return loginTask.authenticate(startable, true);
            }

            @Override
            public void onCancelled(Exception error, Object result) {
                progressDialog.dismiss();
                if (error == null && Boolean.TRUE.equals(result)) {
                    Disclaimer disclaimer = loginTask.getDisclaimer();
                    if (disclaimer != null) {
                        Intent intent = new Intent(LoginActivity.this, DisclaimerActivity.class);
                        intent.putExtra("com.veldefen.disclaimer_is_new_version", true);
                        startActivityForResult(intent, 1);
                    } else {
                        openTabActivity(null, null);
                    }
                } else if (error != null && SplashScreenActivity.isNetworkError(error)) {
                    showError(getString(StringRes.no_network_connection));
                } else {
                    showError(getString(StringRes.login_error));
                }
            }

            @Override
            public void onFailure(Exception error, Object result) {
                progressDialog.dismiss();
            }
        }.start(getAppInstance().getExecutor());
    }
}
