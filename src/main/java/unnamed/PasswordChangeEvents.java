package unnamed;

import android.app.Activity;

import com.veldefen.core.login.LoginTypes;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password of a user who has no session yet (ChangePasswordDialog, when a login finds
 * the password expired): sends the user name, the current password and the new one (as MD5 hex)
 * to the app's login server as a CHANGE_PASSWORD request, and tells the listener the outcome.
 */
public class PasswordChangeEvents extends ProgressTask {

    /** Told on the UI thread: the new password after a change, onCancel otherwise. */
    public interface PasswordChangeListener {
        void onPasswordChanged(String password);

        void onCancel();
    }

    public final String userName;
    public final String newPassword;
    public final String currentPassword;
    public PasswordChangeListener listener;

    public PasswordChangeEvents(Activity activity, String userName, String newPassword, String currentPassword) {
        super(activity);
        this.userName = userName;
        this.newPassword = newPassword;
        this.currentPassword = currentPassword;
    }

    public void setListener(PasswordChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Null when there is no response, true when "r" is 0, false otherwise. The values go in the
     * order LoginTask sends them (user name, password, pin, token, new password, ...).
     */
    @Override
    public Object performTask(Startable api) throws IOException, JSONException {
        JsonArrayUtils request = new JsonArrayUtils(AppEnvironment2.getInstance().getAuthInfo().getHost(), userName,
                currentPassword, null, null, newPassword, userName, null, null, null, null);
        JSONObject response = request.execute(LoginTypes.CHANGE_PASSWORD);
        if (response == null) {
            return null;
        }
        return response.getInt("r") == 0;
    }

    @Override
    public void onTaskFinished(Exception e, Object result) {
        this.progressDialog.dismiss();
        boolean changed = e == null && Boolean.TRUE.equals(result);
        if (!changed) {
            showError(activity.getString(e != null ? StringRes.login_request_failed
                    : result == null ? StringRes.login_no_response : StringRes.login_error));
        }
        if (listener != null) {
            if (changed) {
                listener.onPasswordChanged(newPassword);
            } else {
                listener.onCancel();
            }
        }
    }

    @Override
    public String getProgressMessage() {
        return activity.getString(StringRes.login_in_progress);
    }

    @Override
    public void onChoiceSelected(String choice) {
        // This request offers no choices, so nothing is picked.
    }
}
