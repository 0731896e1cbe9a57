/*
 * Sends an account request (registration, forgotten password, password change or account-info
 * change, chosen by loginType) off the UI thread and turns the server's answer into a message, a
 * stored preference or a callback. onPreExecute shows a cancelable wait dialog, doInBackground
 * runs login, which posts the form fields to the trading URL and keeps the response with its
 * result code and uid in fields, and onPostExecute passes to handleResult, which reads those
 * fields. A forgotten-password answer that lists profiles starts one new task for the profile
 * picked. The result dialog's click then decides whether the activity closes, from failed and
 * launchOnSuccess.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationTask extends ThreadPoolTask
{
    public LoadingDialog progressDialog;
    public Activity activity;
    public LoginTypes loginType;
    public Resources resources;
    public JSONObject response;
    /**
     * Stays -1 when no answer was parsed; -1 matches no case in handleResult, so it shows the
     * generic failure without setting failed.
     */
    public int resultCode;
    public String uid;
    /**
     * When true, the activity stays open after the result dialog is confirmed; set by error codes
     * 2, 3, 4, 6 and 7 and by a successful forgotten-password request.
     */
    public boolean failed;
    /**
     * When set before the task runs, confirming the result dialog opens EditableTabActivity and
     * closes this activity.
     */
    public boolean launchOnSuccess;
    public RegistrationCallback callback;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String company;
    public String username;
    public String country;
    public String passwordMd5;
    public String tempPassword;
    public String profile;
    
    public RegistrationTask(final Activity activity, final LoginTypes loginType, final String firstName, final String lastName, final String email, final String phone, final String company, final String username, final String country, final String passwordMd5, final String tempPassword, final String profile) {
        this.resultCode = -1;
        this.progressDialog = new LoadingDialog(activity);
        this.activity = activity;
        this.loginType = loginType;
        this.resources = activity.getResources();
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.company = company;
        this.username = username;
        this.country = country;
        this.passwordMd5 = passwordMd5;
        this.tempPassword = tempPassword;
        this.profile = profile;
    }
    
    /**
     * Always returns true: the outcome travels in response, resultCode and uid. A null answer
     * leaves resultCode at -1; an answer with "r" but no "uid" keeps the code and leaves uid null.
     */
    public Boolean login(final Void... array) {
        this.publishProgress(new String[] { this.resources.getString(StringRes.msg_request_progress) });
        final JSONObject jsonobject = new JsonArrayUtils(AppEnvironment2.getInstance().getAuthInfo().getTradingUrl(), this.firstName, this.lastName, this.email, this.phone, this.company, this.username, this.country, this.passwordMd5, this.tempPassword, this.profile).send(this.loginType);
        this.response = jsonobject;
        if (jsonobject != null) {
            try {
                this.resultCode = this.response.getInt("r");
                this.uid = this.response.getString("uid");
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }
    
    public void showMessage(final int n, final Context context) {
        AppUtils.showSimpleConfirmDialog(context, StringRes.title_account_result, n, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // Before the tab screen starts, the instrument name becomes the search text, but
                // only when auto-load is on, no workspace settings exist yet and the config has
                // search entries.
                if (RegistrationTask.this.launchOnSuccess) {
                    final Intent action = new Intent().setClass((Context)RegistrationTask.this.activity, (Class)EditableTabActivity.class);
                    final BaseTradingSession session = ((AbstractBaseApplication)RegistrationTask.this.activity.getApplication()).getCurrentSession();
                    if (session.getSettings().isAutoLoadEnabled() && AppNavigation.getInstance().getWorkspaceSettings() == null && session.getAppConfig().getSearchEntries().size() > 0) {
                        AppNavigation.setSearchText(session.getAppConfig().getInstrumentName());
                    }
                    // These are Intent.FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NO_ANIMATION, so
                    // existing screens above the tab screen are cleared and the switch has no
                    // enter animation; the exit animation is set after finish.
                    action.addFlags(67108864);
                    action.addFlags(65536);
                    RegistrationTask.this.activity.startActivity(action);
                    RegistrationTask.this.activity.finish();
                    RegistrationTask.this.activity.overridePendingTransition(0, AnimRes.exit_animation);
                }
                dialogInterface.cancel();
                if (!RegistrationTask.this.failed) {
                    RegistrationTask.this.activity.finish();
                }
            }
        });
    }
    
    /**
     * Maps resultCode to a message and the follow-up step. Example: code 3 shows msg_result_code_3
     * and sets failed, so the user stays on the form; code 0 on a REGISTER request shows no dialog
     * at all.
     */
    public void handleResult(final Boolean b) {
        final int n = StringRes.msg_request_failed;
        boolean b2 = false;
        int n2;
        switch (this.resultCode) {
            default: {
                n2 = n;
                break;
            }
            case 7: {
                n2 = n;
                this.failed = true;
                break;
            }
            case 6: {
                n2 = n;
                this.failed = true;
                break;
            }
            case 4: {
                n2 = StringRes.msg_result_code_4;
                this.failed = true;
                break;
            }
            case 3: {
                n2 = StringRes.msg_result_code_3;
                this.failed = true;
                break;
            }
            case 2: {
                n2 = StringRes.msg_result_code_2;
                this.failed = true;
                break;
            }
            case 1: {
                n2 = StringRes.msg_result_code_1;
                // For a forgotten password, code 1 carries the account's profiles under "v";
                // chooseProfile then replaces the message and takes care of the wait dialog
                // itself.
                if (this.loginType == LoginTypes.FORGOT_PASSWORD) {
                    try {
                        this.chooseProfile(this.response.getJSONArray("v"));
                        return;
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                b2 = false;
                break;
            }
            case 0: {
                n2 = StringRes.msg_request_success;
                b2 = true;
                // The request worked, but failed is set so confirming the message leaves the form
                // open.
                if (this.loginType == LoginTypes.FORGOT_PASSWORD) {
                    n2 = StringRes.msg_forgot_password_success;
                    this.failed = true;
                }
                if (this.loginType == LoginTypes.CHANGE_ACCOUNT_INFO) {
                    n2 = StringRes.msg_account_info_changed;
                    // Commits an empty edit here, because savePassword writes PASSWORD_MD5 only
                    // for CHANGE_PASSWORD.
                    this.savePassword();
                }
                if (this.loginType == LoginTypes.CHANGE_PASSWORD) {
                    n2 = StringRes.msg_password_changed;
                    this.savePassword();
                    break;
                }
                break;
            }
        }
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // A successful registration remembers the username for the login screen and reports the
        // server's uid to the callback, when one is set, instead of showing a dialog.
        if (b2 && this.loginType == LoginTypes.REGISTER) {
            final SharedPreferences.Editor edit = UserConfigStorage.getPreferences(this.activity).edit();
            edit.putString("NEW_REGISTERED_USERNAME", this.username);
            edit.commit();
            if (this.callback != null) {
                this.callback.onRegistered(this.uid);
                return;
            }
        }
        else {
            this.showMessage(n2, (Context)this.activity);
        }
    }
    
    @Override
    public Object doInBackground(final Object[] array) {
        return this.login((Void[])array);
    }
    
    /**
     * Does nothing when the current account has no email, since the user's preferences are looked
     * up through that account.
     */
    public final void savePassword() {
        final UserAccount accountInfo = AppEnvironment2.getInstance().getCallback();
        if (accountInfo.getEmail() == null) {
            return;
        }
        final SharedPreferences.Editor edit = UserWorkspaceStore.getUserPreferences((Context)this.activity, accountInfo).edit();
        if (this.loginType == LoginTypes.CHANGE_PASSWORD) {
            edit.putString("PASSWORD_MD5", this.passwordMd5);
        }
        edit.commit();
    }
    
    public void setCallback(final RegistrationCallback callback) {
        this.callback = callback;
    }
    
    public void chooseProfile(final JSONArray jsonArray) throws JSONException {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The profiles from "v" are narrowed to those that match the current account before
        // counting them.
        final CharSequence[] profiles = AppEnvironment2.getInstance().getAuthInfo().filterWithAccount(JsonArrayUtils.parseArray(jsonArray));
        // A single profile is used directly; otherwise the user picks one
        if (profiles.length == 1) {
            // With exactly one profile the request is sent again at once for it; the new task is
            // built fresh, so callback and launchOnSuccess keep their defaults.
            new RegistrationTask(this.activity, this.loginType, this.firstName, this.lastName, this.email, this.phone, this.company, this.username, this.country, this.passwordMd5, this.tempPassword, (String)profiles[0]).executeOnThreadPool(new Void[0]);
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context)new ContextThemeWrapper((Context)this.activity, ThemedAlertDialog.getThemeResId()));
        builder.setTitle(StringRes.title_choose_profile);
        // -1 leaves no item preselected; each click resends the request with the chosen profile
        // and closes the list.
        builder.setSingleChoiceItems(new ThemedArrayAdapter((Context)this.activity, android.R.layout.simple_list_item_1, profiles), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                Toast.makeText((Context)RegistrationTask.this.activity, (CharSequence)("Profile: " + String.valueOf(profiles[n])), 0).show();
                new RegistrationTask(RegistrationTask.this.activity, RegistrationTask.this.loginType, RegistrationTask.this.firstName, RegistrationTask.this.lastName, RegistrationTask.this.email, RegistrationTask.this.phone, RegistrationTask.this.company, RegistrationTask.this.username, RegistrationTask.this.country, RegistrationTask.this.passwordMd5, RegistrationTask.this.tempPassword, (String)profiles[n]).executeOnThreadPool(new Void[0]);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
    
    @Override
    public void onPostExecute(final Object o) {
        this.handleResult((Boolean)o);
    }
    
    @Override
    public void onPreExecute() {
        // Cancelling the wait dialog cancels the task with interruption allowed.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(this.resources.getString(StringRes.msg_request_wait));
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.show();
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                RegistrationTask.this.cancel(true);
            }
        });
    }
}
