/*
 * Adds a trading account and reports the saved result to a listener. Dialogs built by
 * TradingAccountDialogs call back into onAccountAdded. Demo accounts go straight to finishAdding.
 * Live accounts are first checked by an AccountSaveTask on the app executor, and its outcome comes
 * back through showVerifyResult, which either finishes, shows a failure, or reopens the account
 * dialog. finishAdding syncs the current session and then notifies the AccountSavedListener.
 * canCancel and statusMessage only shape the menu that openAccountDialog shows for a null account.
 */
package com.veldefen.ui.trading.account;

import android.app.Activity;
import android.widget.Toast;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

import java.util.HashMap;

import unnamed.AccountCallback;
import unnamed.AccountRepository;
import unnamed.AccountSaveTask;
import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.DialogItem;
import unnamed.StringRes;

public class TradingAccountController implements TradingAccountDialogs.AccountAddListener {

    public static interface AccountSavedListener {

        void onAccountSaved(VeldeFenTradingAccount account);
    }

    public final BaseTradingSession session;

    public final BaseActivity activity;

    public final AccountSavedListener callback;

    /**
     * Passed to showMenu only when openAccountDialog gets a null account and newAccount is false;
     * defaults to true.
     */
    public boolean canCancel = true;

    /**
     * Shown in the menu by openAccountDialog; setStatusMessage stores it and immediately reopens
     * the dialog.
     */
    public String statusMessage;

    /**
     * When true, setStatusMessage opens the empty add-account dialog instead of the menu.
     */
    public final boolean newAccountOnly;

    public TradingAccountController(BaseActivity activity, AccountSavedListener callback, boolean newAccountOnly) {
        this.activity = activity;
        this.callback = callback;
        // Captured once at construction; finishAdding checks it for null before syncing.
        this.session = activity.getAppInstance().getCurrentSession();
        this.newAccountOnly = newAccountOnly;
    }

    private void verifyAccount(VeldeFenTradingAccount tradingAccount, AccountCallback accountCallback) {
        BaseActivity addAccountActivity = this.activity;

        AbstractBaseApplication application = addAccountActivity.getAppInstance();
        AccountRepository store = application.getCurrentSession().getTradingClientOf().getAccountProvider();
        AppEventBus configStore = application.getConfigStore();
        // The anonymous subclass feeds onCancelled into showVerifyResult, passing the task's own
        // account. arg1 is cast to Boolean, so a null arg reaches showVerifyResult as a null
        // result.
        new AccountSaveTask(tradingAccount, accountCallback, store, application, configStore, application.getAppId()) {
            @Override
            public void onCancelled(Exception ex, Object arg1) {
                onVerifyResult(ex, (Boolean) arg1);
            }

            public void onVerifyResult(Exception ex, Boolean result) {
                notifyVerifyResult(ex, result, getTradingAccount());
            }
        }.start(application.getExecutor());
    }

    private void notifyVerifyResult(Exception e, Boolean r, VeldeFenTradingAccount account) {
        showVerifyResult(e, r, account);
    }

    /**
     * An exception picks account_verification_failed, while a null result without an exception
     * picks account_verification_error; both reopen the account dialog, where a demo account gets
     * the add dialog with the message and a live account only gets the notice toast.
     */
    private void showVerifyResult(Exception e, Boolean result, VeldeFenTradingAccount tradingAccount) {
        if (e != null || result == null) {
            int err = e != null ? StringRes.account_verification_failed : StringRes.account_verification_error;
            String message = this.activity.getString(err, tradingAccount.getTradingUsername());
            openAccountDialog(tradingAccount, false, message);
        }  else {
            if (result) {
                // The success dialog goes to this activity if it is resumed, else to whatever
                // activity navigation reports as current; with none, no dialog shows but
                // finishAdding still runs.
                if (this.activity.isResumedState()) {
                    AppUtils.showMessageDialog(this.activity, 0, StringRes.account_verified);
                }
                else {
                    Activity currentActivity = AppNavigation.getCurrentActivity();
                    if (currentActivity != null)
                        AppUtils.showMessageDialog(currentActivity, 0, StringRes.account_verified);
                }
                finishAdding(tradingAccount);
            }
            else {
                // A false result shows the failure dialog and skips finishAdding, so the listener
                // is not notified.
                String error = this.activity.getString(StringRes.account_verification_failed, tradingAccount.getTradingUsername());
                AppUtils.showDialogWithBundle(this.activity, null, error);
            }
        }
    }

    private void trackAccountAdded(boolean generated, VeldeFenTradingAccount tradingAccount) {
        HashMap<String, String> props = new HashMap<>();
        // The trading username is sent as account_id.
        props.put("account_id", tradingAccount.getTradingUsername());
        props.put("account_type", tradingAccount.isLiveAccount() ? "Live" : "Demo");
        props.put("broker", tradingAccount.getProvider().getProviderId());
        props.put("is_generated", generated ? "Yes" : "No");
        props.put("default", tradingAccount.isAutoLogin() ? "Yes" : "No");
        AbstractBaseApplication.sendAnalyticsEvent("account_added", props);
    }

    public final void notifyListener(VeldeFenTradingAccount tradingAccount) {
        if (callback != null) {
            callback.onAccountSaved(tradingAccount);
        }
    }

    /**
     * Order matters: the tab reset and session syncs happen before the listener runs. The trial
     * manager gets every account from the provider, not only the new one.
     */
    public final void finishAdding(VeldeFenTradingAccount tradingAccount) {
        AccountsFragment.resetLastTabIfNoAccounts(this.activity);
        if (session != null) {
            session.getTrialManager().syncAccounts(session.getTradingClientOf().getAccountProvider().getAllAccounts());
            session.getNftaRouter().syncIfReady();

            if (tradingAccount.isLiveAccount()) {
                AppUtils.checkAlerts(session);
            }
        }
        notifyListener(tradingAccount);
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void openLogin(boolean preferRemember, String message) {
        new TradingAccountDialogs(this.activity, this.activity.getAppInstance().getChartStyle(), this, null).showMenu(preferRemember, message);
    }

    public void openLoginWithOptions(boolean preferRemember, String message, DialogItem ... options) {
        new TradingAccountDialogs(this.activity, this.activity.getAppInstance().getChartStyle(), this, null).showAccountMenu(preferRemember, message, options);
    }

    /**
     * newAccount wins over everything and opens an empty add dialog; otherwise a null account
     * shows the menu with canCancel and statusMessage, a demo account reopens its add dialog with
     * message, and a live account gets only a toast.
     */
    public final void openAccountDialog(VeldeFenTradingAccount account, boolean newAccount, String message) {
        TradingAccountDialogs dialogs = new TradingAccountDialogs(this.activity, this.activity.getAppInstance().getChartStyle(), this, null);
        if (newAccount) {
            dialogs.showAddAccountDialog(null, "", this);
        } else if (account == null) {
            dialogs.showMenu(canCancel, statusMessage);
        } else if (!account.isLiveAccount()) {
            dialogs.showAddAccountDialog(account, message, this);
        } else {
            Toast.makeText(this.activity, StringRes.live_account_notice, Toast.LENGTH_LONG).show();
        }
    }

    public void openLoginDialog() {
        new TradingAccountDialogs(this.activity, this.activity.getAppInstance().getChartStyle(), this, null).showLiveAccountOptions(false);
    }

    public void showDefaultStatus() {
        setStatusMessage(this.activity.getResources().getString(StringRes.default_status_message));
    }

    public void setStatusMessage(String message) {
        statusMessage = message;
        openAccountDialog(null /*account*/, this.newAccountOnly, "");
    }

    @Override
    public void onAccountAdded(VeldeFenTradingAccount tradingAccount, AccountCallback accountCallback, boolean isRandomGenerated) {
        if (!tradingAccount.isLiveAccount()) {
            finishAdding(tradingAccount);
        }
        else {
            verifyAccount(tradingAccount, accountCallback);
        }
        trackAccountAdded(isRandomGenerated, tradingAccount);
    }
}
