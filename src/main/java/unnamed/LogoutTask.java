/*
 * Background task that logs the current user out and then queues the next screen. onBeforeRun
 * shows a non-cancelable spinner unless silent. runInBackground wipes stored credentials, tears
 * down the trading session, streaming and shared UI state, and, when openTabs is set, logs the
 * same account back in and queues the tab screen. onComplete, which onCancelled also forwards to,
 * dismisses the spinner and either queues the login screen or shows an error dialog, while
 * onFailure queues the login screen directly. Screens are queued through setPendingNavigation on
 * the application rather than started here.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.alert.template.DeleteAccountType;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class LogoutTask extends AbstractAsyncTask {

    public final AppEnvironment2 sessionManager;
    /**
     * Email of the account passed to the constructor; openLoginActivity prefills the login screen
     * from it, while runInBackground reads its own copy from the current session.
     */
    public final String username;
    /**
     * Passed to the login screen as the activity_name_to_open extra.
     */
    public String activityNameToOpen;
    /**
     * Clears push registration, the alert screen's remembered tab and request ids, and news
     * monitoring state.
     */
    public static void resetAppState() {
        PushDeviceManager.reset();
        AlertManagerActivity.selectedTabIndex = -1;
        AlertManagerActivity.triggeredRequestId = -1;
        AlertManagerActivity.deletedRequestId = -1;
        NewsMonitor.clearAll();
    }

    /**
     * Type 0 first runs resetAppState; every type then resets push, calendar, alert ids and news
     * state, so the calendar reset is the only step resetAppState lacks.
     */
    public static void resetStateFor(int type) {
        if (type == 0) {
            resetAppState();
        }
        PushDeviceManager.reset();
        CalendarManager.getInstance().reset();
        AlertManagerActivity.selectedTabIndex = -1;
        AlertManagerActivity.triggeredRequestId = -1;
        AlertManagerActivity.deletedRequestId = -1;
        NewsMonitor.clearAll();
    }

    /**
     * When set, its enum name goes to the login screen as the account_manage extra.
     */
    public DeleteAccountType deleteAccountType;
    /**
     * Stays null for silent runs, since onBeforeRun creates it only when silent is false.
     */
    public LoadingDialog progressDialog;
    public final Activity activity;

    private AbstractBaseApplication getBaseApplication() {
        return (AbstractBaseApplication) activity.getApplication();
    }

    /**
     * The argument becomes the dialog's message body, while the title is a fixed error string; the
     * positive button only closes the dialog.
     */
    private void showErrorDialog(String title) {
        final ThemedAlertDialog dialog = new ThemedAlertDialog(activity);
        dialog.setTitle(activity.getString(StringRes.errorDialogTitle));
        dialog.setMessage(title);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.positiveButtonLabel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                });
        dialog.show();
    }

    @Override
    public final String getLogTag() {
        return "Exception while logout the user.";
    }

    @Override
    public void onFailure(Exception exception, Object object) {
        // After the base class handles the exception, a failed logout still queues the login
        // screen.
        super.onFailure(exception, object);
        openLoginActivity();
    }

    @Override
    public void onCancelled(Exception exception, Object object) {
        // Cancellation takes the same path as completion, including the error dialog when an
        // exception is present.
        onComplete(exception, object);
    }

    @Override
    public final void onBeforeRun() {
        if (!silent) {
            progressDialog = new LoadingDialog(activity) {
                @Override
                public void onBackPressed() {
                    LogoutTask.this.rerun();
                    super.onBackPressed();
                }
            };
            // Both flags keep the spinner up until dismissProgressDialog runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getString(StringRes.progressMessage));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    public final void dismissProgressDialog() {
        // Does nothing when a silent run left the dialog null or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Suppresses the spinner and, after a successful logout, the login screen.
     */
    public boolean silent;
    /**
     * Makes runInBackground log the same account back in and queue the tab screen.
     */
    public boolean openTabs;

    public LogoutTask(Activity activity, AppEnvironment2 sessionManager, UserAccount account, final DeleteAccountType deleteAccountType, String activityNameToOpen) {
        // Delegates to the main constructor with no launch intent, then records the
        // account-management type.
        this(activity, sessionManager, account, activityNameToOpen, (Intent) null);
        this.deleteAccountType = deleteAccountType;
    }

    public LogoutTask(Activity activity, AppEnvironment2 sessionManager, UserAccount account, String activityNameToOpen) {
        this(activity, sessionManager, account, activityNameToOpen, (Intent) null);
    }

    public LogoutTask(Activity activity, AppEnvironment2 sessionManager, UserAccount account, String activityNameToOpen, boolean silent) {
        this(activity, sessionManager, account, activityNameToOpen, (Intent) null);

        this.silent = silent;
    }

    public LogoutTask(Activity activity, AppEnvironment2 sessionManager, UserAccount account, String activityNameToOpen, boolean silent, boolean openTabs) {
        this(activity, sessionManager, account, activityNameToOpen, silent);

        this.openTabs = openTabs;
    }

    /**
     * Optional intent whose fields, data included, are merged into the login intent.
     */
    public Intent launchIntent;

    /**
     * Main constructor; only the email is kept from the account, so account must be non-null.
     */
    public LogoutTask(Activity activity, AppEnvironment2 sessionManager, UserAccount account, String activityNameToOpen, Intent launchIntent) {
        this.activity = activity;
        this.sessionManager = sessionManager;
        this.username = account.getEmail();
        this.activityNameToOpen = activityNameToOpen;
        this.launchIntent = launchIntent;
    }

    @Override
    public final Void runInBackground(Startable caller) throws IOException,
            InterruptedException, JSONException, SAXException {

        // Stored password hash, group and external user name are cleared and committed before the
        // session is torn down.
        final SharedPreferences.Editor preferences = UserConfigStorage.getPreferences(activity).edit();
        preferences.putString("PASSWORD_MD5", null);
        preferences.putString("GROUP", null);
        preferences.putString("external_user_name", null);
        preferences.commit();

        AbstractBaseApplication app = getBaseApplication();
        BaseTradingSession session = app.getCurrentSession();

        // Credentials are read from the live session before disconnectTrading, so the relogin
        // below still has them; these locals shadow the username field.
        UserAccount account = session.getSettings();

        final String username = account.getEmail();
        final String clientId = account.getGroupName();
        final String avalonName = account.getTradingAccountKey();
        final String password = account.getPassword();

        session.getTradingClientOf().clearAccountFlags();
        session.getNftaAccess().deactivateUser(account.getEmail());

        app.getStreamingManager().stop();

        // The push device id is cleared only when auto-login is enabled.
        if (app.isAutoLoginEnabled()) {
            PreferenceStore.clearPushDeviceId(activity, account);
        }

        // The current search text is saved per user as last_tab_id before resetStateFor wipes
        // shared state.
        final SharedPreferences.Editor navigationPreferences = UserWorkspaceStore.getUserPreferences(activity, account).edit();
        navigationPreferences.putString("last_tab_id", AppNavigation.getSearchText());
        navigationPreferences.commit();
        resetStateFor(0);
        session.disconnectTrading(caller, true, true);
        app.getDefaultSession();
        AppEnvironment2.getInstance().clearPendingItems();

        if (openTabs) {
            // Log in again.
            BaseLoginTask loginTask = new BaseLoginTask(getBaseApplication(), username, avalonName, password, null, clientId, !AppEnvironment2.getInstance().isLocked());
            loginTask.authenticate(caller, true);

            Intent intent = new Intent(getActivity(), EditableTabActivity.class);
            // CLEAR_TOP returns to an existing tab activity by finishing the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            getBaseApplication().setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false));
        }

        return null;
    }

    public final Activity getActivity() {
        return activity;
    }

    public void onComplete(Exception exception, Object object) {
        dismissProgressDialog();
        // On success the login screen is queued only when not silent; any exception shows the
        // logout error dialog instead.
        if (exception == null) {
            if (!silent) {
                openLoginActivity();
            }
        } else {
            showErrorDialog(AbstractBaseApplication.resources.getString(StringRes.logoutErrorMessage));
        }
    }

    public final void openLoginActivity() {
        // Only the part before the first slash is kept, so "trader/7" becomes "trader"; null or
        // slash-free names pass through unchanged.
        String name = username;
        if (name != null) {
            int index = name.indexOf('/');
            if (index >= 0) {
                name = name.substring(0, index);
            }
        }

        AppSettings settings = sessionManager.getSession();
        Intent intent = new Intent(activity, settings.getChartClass());
        // FILL_IN_DATA lets the launch intent's data be copied onto the new intent along with its
        // other fields.
        if (launchIntent != null) intent.fillIn(launchIntent, Intent.FILL_IN_DATA);
        // NEW_TASK with CLEAR_TASK replaces the whole back stack with the target screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Extras are put after fillIn, so they replace any same-named extras copied from
        // launchIntent.
        intent.putExtra("USERNAME", name);
        // The remembered password comes from the application's user config, not from this task.
        intent.putExtra("REMEMBER_PASSWORD", getBaseApplication().getUserConfig().getPassword());
        intent.putExtra("activity_name_to_open", activityNameToOpen);
        if (deleteAccountType != null)
            intent.putExtra("account_manage", deleteAccountType.name());

        getBaseApplication().setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false));
    }
}
