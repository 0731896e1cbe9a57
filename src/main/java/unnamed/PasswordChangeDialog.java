/*
 * Presents a themed alert dialog that asks for the current, new and confirmed trading password,
 * lists the account's password policy rules as checkboxes, and on OK validates the input and runs
 * the change on a background executor. A PasswordChangeTask registers its listener with the
 * session manager, sends the change request, and receives the outcome as a PasswordChangeEvent in
 * handleResult. Live accounts are updated in place after a session reset, while other accounts get
 * a clone with the new password, which is pushed through the host's account provider when a host
 * exists. Every path ends in onPasswordChanged, which copies the password onto the dialog's
 * account, may persist credentials or log in again, and posts a result message to the main thread.
 * The dialog's account, session manager and optional host are shared by the dialog and its task.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.login.PasswordChangeEvent;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.commons.password.PasswordPolicy;
import com.veldefen.trade.commons.password.PasswordRule;
import com.veldefen.trade.commons.password.PasswordRuleUtil;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * This dialog is used to change password for trading account.
 */
public class PasswordChangeDialog extends ChangePasswordDialog {

    // the account to change password
    public VeldeFenTradingAccount account;

    /**
     * The task most recently started by startPasswordChange; starting another cancels this one
     * first.
     */
    public PasswordChangeTask changeTask;

    /**
     * When true, a successful change starts a login task with the updated account; set through
     * setSaveCredentials.
     */
    public boolean saveCredentials;

    /**
     * Session manager used for the change request, listener registration and every password policy
     * lookup.
     */
    public TradingSessionManager tradingService;

    /**
     * Set only by the TradingAccountService constructor; hasHost tests it to choose the remote
     * sync path for non-live accounts.
     */
    public TradingAccountService host;

    /**
     * Seeds the base dialog with the account's current username and password, and keeps both the
     * host and its core session manager.
     */
    public PasswordChangeDialog(VeldeFenTradingAccount account, TradingAccountService tradingService) {
        super(null, account.getTradingUsername(), account.getTradingPassword(), false);
        this.account = account;
        this.host = tradingService;
        this.tradingService = tradingService.getCore();
    }

    /**
     * Without a host, a successful change on a non-live account is reported at once, with no
     * remote account sync.
     */
    public PasswordChangeDialog(VeldeFenTradingAccount account, TradingSessionManager tradingService) {
        super(null, account.getTradingUsername(), account.getTradingPassword(), false);
        this.account = account;
        this.tradingService = tradingService;
    }

    /**
     * Subclasses can return false to suppress the result message that onPasswordChanged posts;
     * here every result is shown.
     */
    public boolean shouldNotify(boolean passwordChanged) {
        return true;
    }

    /**
     * Called by the Cancel button; it does nothing, so a task that is already running keeps going.
     */
    public void onCancelled() {
        // ignore
    }

    /**
     * Runs one password change on an executor thread; the flags are volatile because cancel and
     * isRunning may be called from other threads than run.
     */
    public class PasswordChangeTask implements Runnable, Startable {
        public final VeldeFenTradingAccount account;
        public final String newPassword;
        public volatile boolean running;
        public volatile boolean cancelled;
        public final PasswordChangeEventListener listener;

        public PasswordChangeTask(VeldeFenTradingAccount account, String newPassword) {
            this.account = account;
            this.newPassword = newPassword;
            // Forwards each event the session manager delivers on this listener to handleResult.
            this.listener = new PasswordChangeEventListener() {
                @Override
                public void onPasswordChangeEvent(PasswordChangeEvent e) {
                    handleResult(e);
                }
            };
        }

        public final void handleResult(PasswordChangeEvent e) {

            // Both this path and cancel pass the same listener to setOrderCallback for the
            // account.
            TradingSessionManager service = tradingService;
            service.setOrderCallback(account, listener);

            PasswordChangeStatus status = e.getPasswordChangeStatus();

            // Live accounts reset the session and change the stored password only on
            // CHANGE_PASSWORD_OK; any other status is reported as unchanged.
            if (account.isLiveAccount()) {
                service.resetSession(null);
                if (status == PasswordChangeStatus.CHANGE_PASSWORD_OK) {
                    account.setTradingPassword(e.getNewPassword());
                }
                onPasswordChanged(account, status == PasswordChangeStatus.CHANGE_PASSWORD_OK, status);
            } else {
                if (status == PasswordChangeStatus.CHANGE_PASSWORD_OK) {
                    // The new password goes on a clone, so the original account keeps the old one
                    // until the sync result is reported.
                    VeldeFenTradingAccount updated = account.clone();
                    updated.setTradingPassword(e.getNewPassword());
                    if (hasHost()) {
                        // checkAccounts replaces the primary account with the secondary through
                        // the account provider and reloads remote accounts only when the provider
                        // reports a change; that flag comes back as res.
                        new AccountSyncTask(account, updated) {
                            @Override
                            public Boolean checkAccounts(Startable startable, VeldeFenTradingAccount primaryAccount, VeldeFenTradingAccount secondaryAccount, String mostRecentTradingPass, String mostRecentPublicPass, boolean skipPinCheck, boolean skipUpdatingTradingPass, boolean skipSavingAccount) throws IOException, JSONException, SAXException {
                                boolean changed = host.getAccountProvider().updateAccount(primaryAccount, secondaryAccount);
                                if (changed) {
                                    host.loadRemoteAccounts(startable);
                                }
                                return changed;
                            }

                            @Override
                            public void onCancelled(Exception result, Object res) {
                                // Reports the secondary (updated) account, counting it as changed
                                // only when res is Boolean.TRUE, so a null result means unchanged.
                                handleError(result, (Boolean) res);
                            }

                            public void handleError(Exception exception, Boolean changed) {
                                onPasswordChanged(getSecondaryAccount(), Boolean.TRUE.equals(changed), e.getPasswordChangeStatus());
                            }

                            @Override
                            public String getLogTag() {
                                return "Error while changing password";
                            }
                        }.start(AppEnvironment2.getInstance().getExecutor());
                    } else {
                        // With no host there is nothing to sync, so the clone is reported as
                        // changed straight away.
                        onPasswordChanged(updated, true, status);
                    }
                } else {
                    onPasswordChanged(account, false, status);
                }
            }
        }

        @Override
        public void run() {

            // A task cancelled before it starts sends no request.
            if (cancelled) return;

            running = true;

            // The old password is read before the request so a cancelled change can be reversed.
            String oldPassword = account.getTradingPassword();
            String nextPassword = newPassword;

            TradingSessionManager service = PasswordChangeDialog.this.tradingService;
            // The listener is added before changePassword2 so the event for this request can reach
            // handleResult.
            service.addOrderListener(account, listener);

            service.changePassword2(account, oldPassword, nextPassword);

            // cancelled meanwhile: restore the previous password
            if (cancelled) {
                service.changePassword2(account, nextPassword, oldPassword);
                running = false;
                return;
            }

            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        /**
         * Only sets the flag that run checks before and after its request; a request already in
         * flight is not interrupted.
         */
        public void cancel() {
            cancelled = true;
            tradingService.setOrderCallback(account, listener);
        }
    }

    /**
     * Results for any account that does not match the dialog's account, or when the dialog has
     * none, are dropped. The status name is looked up as a string resource, e.g.
     * CHANGE_PASSWORD_OK becomes "change_password_ok".
     */
    public void onPasswordChanged(final VeldeFenTradingAccount account, final boolean changed, PasswordChangeStatus temp) {

        if (this.account == null || !this.account.matchesAccount(account)) return;

        if (changed) {
            this.account.setTradingPassword(account.getTradingPassword());

            // The current activity must be a BaseActivity, since it is cast to reach the
            // application.
            Activity activity = AppNavigation.getCurrentActivity();
            AbstractBaseApplication app = ((BaseActivity) activity).getAppInstance();
            UserAccount user = app.getUserConfig();
            if (user != null) {
                // Live accounts outside a white-label app are saved only when the user's
                // "trading_creds_remember" preference is on; it defaults to false.
                if (account.isLiveAccount() && !(app instanceof WhiteLabelApplication)) {
                    SharedPreferences prefs = new UserWorkspaceStore(activity, user).getPreferences();
                    if (prefs.getBoolean("trading_creds_remember", false)) {
                        SavePasswordTask task = new SavePasswordTask(
                                this.account, user, activity
                        );
                        task.start(AppEnvironment2.getInstance().getExecutor());
                    }
                 } else if (app instanceof WhiteLabelApplication) {
                    // In a white-label app the cached password is rewritten only when one is
                    // already cached and the cached username matches case-insensitively; a missing
                    // cached username never matches.
                    SharedPreferences preferences = new ApplicationConfigStore(app).getPreferences();
                    boolean hasCachedCredentials = preferences.getString("PASSWORD_MD5", null) != null;
                    String cachedUser = preferences.getString("USERNAME", null);
                    boolean userMatch = account.getTradingUsername().equalsIgnoreCase(cachedUser);
                    if (hasCachedCredentials && userMatch) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("PASSWORD_MD5",
                                BlowfishCipher.encryptToBase64(null, account.getTradingPassword().getBytes()));
                        editor.apply();
                    }
                }

            }

            // Logs in again with the updated account when credential saving was requested.
            if (saveCredentials) {
                new TradingAccountLoginTask(tradingService, account,
                         null, false, null, app).start(AppEnvironment2.getInstance().getExecutor());
            }
        }

        // The message is posted to the main handler because this method can run on the task's
        // executor thread.
        if (shouldNotify(changed)) {
            AbstractBaseApplication.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    int resId = 0;
                    if (temp != null) {
                        resId = AbstractBaseApplication.resources.getIdentifier(
                                temp.toString().toLowerCase(Locale.US), "string", AbstractBaseApplication.appContext.getPackageName());
                    }

                    // getIdentifier returns 0 when no string has that name, so the generic changed
                    // or failed message is shown instead.
                    if (resId != 0) {
                        AppUtils.showMessageDialog(AppNavigation.getCurrentActivity(), 0, resId);
                    } else if (changed) {
                        AppUtils.showMessageDialog(AppNavigation.getCurrentActivity(), 0, StringRes.passwordChanged);
                    } else {
                        AppUtils.showMessageDialog(AppNavigation.getCurrentActivity(), 0, StringRes.passwordChangeFailed);
                    }
                }
            });
        }
    }

    public void setSaveCredentials(boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }

    @Override
    public boolean validateInput(boolean showToast) {
        // Checks in order: current blank, new blank, confirm blank, current differs from the
        // stored password, new differs from confirm, then each policy rule; the first failure
        // returns false, with a toast only when showToast is set. Example: current "abc" against
        // stored "abd" gives the mismatch toast.
        Resources res = getContext().getResources();

        if (StringUtils3.isBlank(currentPassword)) {
            if (showToast) {
                Toast.makeText(getActivity(), res.getString(StringRes.currentPasswordEmpty), Toast.LENGTH_LONG).show();
            }
            return false;
        }

        if (StringUtils3.isBlank(newPassword)) {
            if (showToast) {
                Toast.makeText(getActivity(), res.getString(StringRes.fieldEmpty, res.getString(StringRes.newPasswordLabel)), Toast.LENGTH_LONG).show();
            }
            return false;
        }

        if (StringUtils3.isBlank(confirmPassword)) {
            if (showToast) {
                Toast.makeText(getActivity(), StringRes.confirmPasswordEmpty, Toast.LENGTH_LONG).show();
            }
            return false;
        }

        if (!currentPassword.equals(account.getTradingPassword())) {
            if (showToast) {
                Toast.makeText(getActivity(), StringRes.passwordMismatch, Toast.LENGTH_LONG).show();
            }
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            if (showToast) {
                Toast.makeText(getActivity(), StringRes.passwordMismatch, Toast.LENGTH_LONG).show();
            }
            return false;
        }

        PasswordPolicy policy = tradingService.getPasswordPolicy2(account);
        if (policy != null) {
            for(PasswordRule rule : policy.getRules()) {
                try {
                    if (PasswordRuleUtil.getValidator(rule).check(newPassword)) continue;
                } catch (Exception e) {
                    // rules that cannot be checked are skipped
                    continue;
                }
                // A rule whose validator rejects the new password fails validation without a
                // toast.
                return false;
            }
        }

        return true;
    }


    /**
     * Cancels the earlier task before replacing it, so changeTask always refers to the newest one;
     * the earlier task may still finish its own request.
     */
    public final void startPasswordChange(String newPassword) {
        if (changeTask != null) {
            changeTask.cancel();
        }
        changeTask = new PasswordChangeTask(account, newPassword);
        AppEnvironment2.getInstance().getExecutor().execute(changeTask);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context ctxc = new ContextThemeWrapper(getActivity(), ThemedAlertDialog.getThemeResId());
        ThemedAlertDialog alert = new ThemedAlertDialog(ctxc) {
            @Override
            public boolean shouldDismiss(DialogInterface dialog, int which) {
                // Cancel always dismisses; OK dismisses only when validateInput(true) passes, so
                // invalid input keeps the dialog open with a toast.
                return which == DialogInterface.BUTTON_NEUTRAL || validateInput(true);
            }

        };
        alert.setTitle(getResources().getString(StringRes.changePasswordTitle, account.getTradingUsername()));

        View view = createContentView(getActivity());

        // Rule checkboxes are added only when the session manager has a policy for this account.
        PasswordPolicy policy = tradingService.getPasswordPolicy2(account);
        if (policy != null) {
            addRuleViews(view, policy);
        }

        alert.setView(view);

        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(StringRes.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Validated again without toasts before the task is started with the current new
                // password.
                if (validateInput(false)) {
                    startPasswordChange(newPassword);
                }
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getText(StringRes.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelled();
            }
        });

        return alert;
    }

    @Override
    public void updateRuleState() {
        // Rechecks every rule against the current new password, finding the rule list in the
        // fragment view or, when the fragment has no view, in the dialog.
        PasswordPolicy policy = tradingService.getPasswordPolicy2(account);
        if (policy != null) {
            ViewGroup parent = getView() == null ? (ViewGroup)getDialog().findViewById(ViewIds.ruleList) : (ViewGroup)getView().findViewById(ViewIds.ruleList);

            for (PasswordRule rule : policy.getRules()) {
                // Checkboxes are found by the rule type tag that addRuleViews set; a rule without
                // a row is skipped.
                CheckBox box = (CheckBox)parent.findViewWithTag(rule.getType());
                if (box != null) {
                    try {
                        box.setChecked(PasswordRuleUtil.getValidator(rule).check(newPassword));
                    } catch (Exception e) {
                        // rules that cannot be checked are shown as met
                        box.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Adds one checkbox per supported rule type, tagged with the type; any other type gets no row.
     */
    public final void addRuleViews(View contentView, PasswordPolicy policy) {
        ViewGroup parent = (ViewGroup) contentView.findViewById(ViewIds.ruleList);
        for (PasswordRule rule : policy.getRules()) {
            Context ctx = contentView.getContext();
            switch (rule.getType()) {
                case NUMERIC:
                    parent.addView(createRuleCheckBox(ctx, getString(StringRes.ruleNumeric), rule.getType()));
                    break;
                case LOWER_CASE:
                    parent.addView(createRuleCheckBox(ctx, getString(StringRes.ruleLowerCase), rule.getType()));
                    break;
                case UPPER_CASE:
                    parent.addView(createRuleCheckBox(ctx, getString(StringRes.ruleUpperCase), rule.getType()));
                    break;
                case BETWEEN_MIN_MAX_CHARS:
                    // The first two parameters are the minimum and maximum length, e.g. 8 and 20
                    // fill the label with 8 and 20.
                    Object[] params = rule.getParameters();
                    int min = ((Number) params[0]).intValue();
                    int max = ((Number) params[1]).intValue();
                    parent.addView(createRuleCheckBox(ctx, getString(StringRes.ruleMinMaxChars, min, max), rule.getType()));
                    break;
                case NON_ALPHANUMERIC:
                    parent.addView(createRuleCheckBox(ctx, getString(StringRes.ruleNonAlphanumeric), rule.getType()));
                    break;
            }
        }
    }

    public final boolean hasHost() {
        return host != null;
    }
}
