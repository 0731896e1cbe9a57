package com.veldefen.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.ui.login.DisclaimerActivity;

import unnamed.AppUtils;
import unnamed.ProfileLoginTask;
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
     * Logs in with the password's MD5 hash, the form in which the app stores and sends passwords.
     */
    public void login(String user, String pass) {
        resetSession();
        new ProfileLoginTask(this, user, AppUtils.md5Hex(pass), null, AbstractBaseApplication.deviceId, null, null) {
            @Override
            public void onDisclaimerRequired(Disclaimer disclaimer) {
                Intent intent = new Intent(LoginActivity.this, DisclaimerActivity.class);
                intent.putExtra("com.veldefen.disclaimer_is_new_version", true);
                startActivityForResult(intent, 1);
            }
        }.start6(getAppInstance().getExecutor());
    }
}
