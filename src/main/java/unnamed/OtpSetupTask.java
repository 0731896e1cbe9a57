package unnamed;

import android.app.Activity;

import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.splash.SplashScreenActivity;

import java.io.IOException;

import org.json.JSONException;

/**
 * Logs the trading account in through a LoginController: either one built from the entered
 * credentials (login screen), or the one that asked for the one-time password (OTP dialog). With
 * useOtp the controller's account, which already carries the OTP, is logged in again instead of a
 * new one being created from the credentials. On success the tab screen opens.
 */
public class OtpSetupTask extends ProgressTask {

    public final LoginController controller;
    public boolean useOtp;

    public OtpSetupTask(Activity activity, LoginController controller) {
        super(activity);
        this.controller = controller;
    }

    public OtpSetupTask(Activity activity, LoginDetails credentials) {
        this(activity, new LoginController((BaseApplication) activity.getApplication(), false, false, credentials));
    }

    public void setUseOtp(boolean useOtp) {
        this.useOtp = useOtp;
    }

    @Override
    public Object performTask(Startable api) throws IOException, JSONException {
        try {
            return controller.connect(api, useOtp);
        } catch (org.xml.sax.SAXException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onTaskFinished(Exception e, Object result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (e == null && Boolean.TRUE.equals(result)) {
            getBaseApplication().setPendingNavigation(new ActivityLauncher(activity,
                    new android.content.Intent(activity, com.veldefen.ui.views.editableTabs.EditableTabActivity.class)));
        } else if (e != null && SplashScreenActivity.isNetworkError(e)) {
            showError(activity.getString(StringRes.no_network_connection));
        } else if (!controller.otpRequested && !controller.passwordExpired) {
            showError(activity.getString(StringRes.login_error));
        }
    }

    @Override
    public String getProgressMessage() {
        return activity.getString(StringRes.LOGGING_IN);
    }

    @Override
    public void onChoiceSelected(String choice) {
        // This task never offers choices (showChoices is not called), so no pick can arrive.
    }
}
