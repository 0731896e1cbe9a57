/*
 * Restores app settings from a JSON back-up stored in the current trading session's global state.
 * runInBackground loads the bytes, decodes and parses them, and accepts them only if they carry a
 * TIMESTAMP key. It then posts onBackupParsed through runOnUiThread, which shows a confirmation
 * dialog dated from that timestamp. Confirming imports the object through BackupImporter when a
 * network is connected, then restarts the app with the current user. Cancelling reruns the task,
 * and the shared progressDialog is dismissed on the import and no-network branches.
 */
package com.veldefen.ui;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.ui.preferences.AppPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackupImporter;
import unnamed.ConfigLoader;
import unnamed.BaseTradingSession;
import unnamed.Startable;
import unnamed.SpinnerDialogTask;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;

public class BackupRestorer extends SpinnerDialogTask {
    public BackupRestorer(AppPreferences appPreferences) {
        super(appPreferences);
    }

    @Override
    public final Boolean runInBackground(Startable params) {
        AbstractBaseApplication baseApplication = getBaseApplication();
        BaseTradingSession currentSession = baseApplication.getCurrentSession();
        byte[] backupData;
        try {
            // The back-up is stored under the user name with a back-up suffix appended; any
            // exception from reading the settings or the global state ends the task with FALSE and
            // shows the user no message.
            String username = BackupUtils.appendBackupSuffix(currentSession.getSettings().getUserName());
            backupData = baseApplication.getCurrentSession().getGlobalState().getBytesFor(username);
        }
        catch (Exception e) {
            Log.e("BackUp", "Exception during receiving the back-up data with swsApi " + e.getMessage());
            return Boolean.FALSE;
        }
        // A missing entry fails silently here, unlike the parse failure below, which shows
        // backup_data_invalid.
        if (backupData == null) {
            return Boolean.FALSE;
        }
        String backupJson = new String(backupData, StandardCharsets.UTF_8);
        if (backupJson.isEmpty() || backupJson.isBlank()) {
            return Boolean.FALSE;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(backupJson);
        }
        catch (JSONException ex) {
            Log.e("BackUp", "Exception during parsing the back-up data " + ex.getMessage());
            showError(activity.getString(StringRes.backup_data_invalid));
            return Boolean.FALSE;
        }
        // The spinner is dismissed before the confirmation dialog appears, and onBackupParsed is
        // posted to the UI thread because Android views and dialogs must be built there.
        if (jsonObject.has(BackupUtils.JsonBackUpKeys.TIMESTAMP.toString())) {
            progressDialog.dismiss();
            activity.runOnUiThread(() -> this.onBackupParsed(jsonObject));
            return Boolean.TRUE;
        }
        showError(activity.getString(StringRes.backup_data_invalid));
        return Boolean.FALSE;
    }
    
    /**
     * The positive-button listener captures jsonObject, so the back-up is imported only if the
     * user confirms.
     */
    public final void showRestoreConfirmation(final long timestamp, final JSONObject jsonObject) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(activity, ThemedAlertDialog.getThemeResId()));
        dlg.setTitle(this.activity.getString(StringRes.restore_backup_title));
        final String formattedString = String.format(this.activity.getString(StringRes.restore_backup_message, this.formatTimestamp(timestamp)));
        dlg.setMessage(formattedString);
        dlg.setPositiveButton(StringRes.restore_backup_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // Calls the superclass's onBeforeRun before the network check; progressDialog is
                // later dismissed on both the import branch and the no-network branch.
                BackupRestorer.super.onBeforeRun();
                if (BackupRestorer.this.isNetworkAvailable()) {
                    boolean success = true;
                    try {
                        // Any exception from the import marks failure; the finally block then
                        // dismisses the spinner and reports the outcome either way.
                        new BackupImporter(BackupRestorer.this.activity).importBackup(jsonObject);
                    }
                    catch (Exception ex) {
                        success = false;
                        Log.e("BackUp", "Exception during loading back-up data " + ex.getMessage());
                    }
                    finally {
                        BackupRestorer.this.progressDialog.dismiss();
                        if (success) {
                            AbstractBaseApplication.sendAnalyticsEvent("backup_load_success", new HashMap<>());
                            BackupRestorer.this.showError(BackupRestorer.this.activity.getString(StringRes.restore_backup_success));
                            // On success an analytics event with no parameters is sent and the
                            // success text is shown through showError. The app then restarts with
                            // the current session's user name, passing the activity's parent.
                            ConfigLoader.restartWithUser(BackupRestorer.this.activity.getParent(), BackupRestorer.this.getBaseApplication().getCurrentSession().getSettings().getUserName(), false);
                        }
                        else {
                            BackupRestorer.this.showError(BackupRestorer.this.activity.getString(StringRes.restore_backup_error));
                        }
                    }
                    return;
                }
                // Without a connected active network nothing is imported.
                BackupRestorer.this.showError(BackupRestorer.this.activity.getString(StringRes.no_network_connection));
                BackupRestorer.this.progressDialog.dismiss();
            }
        });
        // Cancel does not end the flow; it delegates to onCancelClicked, which reruns the task.
        dlg.setNegativeButton(StringRes.cancel, (dialogInterface, n) -> BackupRestorer.this.onCancelClicked(dialogInterface, n));
        dlg.create().show();
    }
    
    /**
     * Treats date as milliseconds since the epoch and formats it as two-digit day, two-digit
     * month, four-digit year, then 24-hour hours and minutes, in the default locale and time zone.
     */
    public final String formatTimestamp(final long date) {
        final Date date2 = new Date(date);
        return new SimpleDateFormat("dd MM yyyy, HH:mm", Locale.getDefault()).format(date2);
    }
    
    /**
     * Returns true only when the "connectivity" system service yields a ConnectivityManager, it
     * reports an active network, and that network is connected; any missing piece gives false.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getApplicationContext().getSystemService("connectivity");
        final boolean hasConnectivityManager = connectivityManager != null;
        final NetworkInfo netData;
        boolean connected = false;
        if (hasConnectivityManager) {
            netData = connectivityManager.getActiveNetworkInfo();
        }
        else {
            netData = null;
        }
        if (netData != null) {
            if (netData.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
    
    /**
     * Dismisses the spinner and shows the restore error only when an exception is given; with a
     * null exception it dismisses silently.
     */
    public void onRestoreFailed(final Exception ex, final Boolean b) {
        this.progressDialog.dismiss();
        if (ex != null) {
            this.showError(this.activity.getString(StringRes.restore_backup_error));
        }
    }
    
    /**
     * runInBackground checked that the TIMESTAMP key exists, but getLong still throws if its value
     * is not a number or numeric string; that exception is rethrown unchecked on the UI thread.
     */
    public final void onBackupParsed(final JSONObject jsonObject) {
        try {
            this.showRestoreConfirmation(jsonObject.getLong(BackupUtils.JsonBackUpKeys.TIMESTAMP.toString()), jsonObject);
        }
        catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public String getLogTag() {
        return "Exception while restoring the default settings.";
    }
    
    /**
     * Cancellation is routed to onRestoreFailed; result is cast to Boolean, so it must be null or
     * a Boolean.
     */
    @Override
    public void onCancelled(final Exception ex, final Object result) {
        this.onRestoreFailed(ex, (Boolean) result);
    }
    
    /**
     * Delegates to the inherited rerun; dialogInterface and n are not used.
     */
    public final void onCancelClicked(final DialogInterface dialogInterface, final int n) {
        this.rerun();
    }
}
