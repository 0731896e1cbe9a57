package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;

/**
 * The two links under a login form: "restore" opens the app's registration screen to reset a
 * forgotten password, "register" opens it to create an account. The registration screen reads the
 * kind of request from "etRegType".
 */
public class LoginHelper {

    public final Activity activity;
    public final TextView restoreButton;
    public final TextView registerButton;

    public LoginHelper(Activity activity, TextView restoreButton, TextView registerButton) {
        this.activity = activity;
        this.restoreButton = restoreButton;
        this.registerButton = registerButton;
    }

    public void init() {
        if (restoreButton != null) {
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRegistration(LoginTypes.FORGOT_PASSWORD);
                }
            });
        }
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRegistration(LoginTypes.REGISTER);
                }
            });
        }
    }

    public final void openRegistration(LoginTypes type) {
        AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        Intent intent = new Intent(activity, app.getRegistrationActivityClass());
        intent.putExtra("etRegType", type);
        activity.startActivity(intent);
    }
}
