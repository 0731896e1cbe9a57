package unnamed;

import android.util.Log;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BackupUtils;
import com.veldefen.ui.preferences.AppPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Saves the current settings as the user's backup on the server (BackupUtils' format, stored
 * under the user name plus the backup suffix, where BackupRestorer reads it).
 */
public class SaveBackupTask extends SpinnerDialogTask {

    public SaveBackupTask(AppPreferences appPreferences) {
        super(appPreferences);
    }

    /** TRUE when the server took the backup (status 0). */
    @Override
    public final Boolean runInBackground(Startable params) throws IOException, JSONException {
        BaseTradingSession currentSession = getBaseApplication().getCurrentSession();
        String id = BackupUtils.appendBackupSuffix(currentSession.getSettings().getUserName());
        byte[] data = BackupUtils.createBackup(activity).toString().getBytes(StandardCharsets.UTF_8);
        byte status = currentSession.getGlobalState().sendBytes(id, data);
        if (status != 0) {
            Log.e("BackUp", "Saving the back-up data failed with status " + status);
        }
        return status == 0;
    }

    @Override
    public void onCancelled(Exception ex, Object result) {
        progressDialog.dismiss();
        if (ex == null && Boolean.TRUE.equals(result)) {
            AbstractBaseApplication.sendAnalyticsEvent("backup_save_success", new HashMap<>());
            showError(activity.getString(StringRes.save_backup_success));
        } else {
            showError(activity.getString(StringRes.save_backup_error));
        }
    }

    @Override
    public String getLogTag() {
        return "Exception while saving the back-up.";
    }
}
