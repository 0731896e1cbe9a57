/*
 * Gets a trading password for an account before reporting a login to the listener. login uses the
 * account's own password if it has one. If not and the stored remember flag is set, it tries the
 * credentials cache, then a PasswordFetchTask on the given executor, and falls back to the login
 * dialog. Without the flag it goes straight to the dialog. A confirmed dialog sets the password,
 * may start a SavePasswordTask, notifies the listener and then stores the remember choice. The
 * static accessors let the anonymous dialog and task classes reach this instance's fields.
 */
package unnamed;

import android.app.Activity;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.util.concurrent.Executor;

public class TradingLogin {
    /**
     * Account whose trading password gets filled in and is then handed to the listener.
     */
    public VeldeFenTradingAccount account;
    public TradingLoginListener listener;
    public Activity activity;
    public Executor executor;
    public UserAccount session;

    public TradingLogin(Activity activity,
                        UserAccount session,
                        Executor executor,
                        VeldeFenTradingAccount account,
                        TradingLoginListener listener) {
        this.account = account;
        this.listener = listener;
        this.executor = executor;
        this.session = session;
        this.activity = activity;
    }

    public interface TradingLoginListener {
        void onLoggedIn(VeldeFenTradingAccount account);

        void onCancel();
    }

    public void login() {
        if (!StringUtils3.isBlank(account.getTradingPassword())) {
            listener.onLoggedIn(account);
        } else {
            // The remember flag defaults to false, so a user who has never confirmed the dialog
            // goes straight to the prompt.
            boolean remember = new UserWorkspaceStore(activity, session).getPreferences().getBoolean("trading_creds_remember", false);
            if (remember) {
                if (StringUtils3.isBlank(account.getTradingPassword()))  {
                    // A password found in the cache is copied onto the account without a fetch.
                    CredentialsCache cache = CredentialsCache.getInstance(activity, session, account);
                    if (StringUtils3.isBlank(cache.getPassword())) {
                        // Runs on the given executor; its callback either completes the login or
                        // falls back to the dialog.
                        new PasswordFetchTask(account, session, activity) {
                            @Override
                            public void onResult(Exception e, Object password) {
                                handleResult(e, (String) password);
                            }

                            public void handleResult(Exception exception, String fetchedPassword) {
                                // Only the fetched string decides the branch. A blank result still
                                // overwrites the account's password before the dialog opens; a
                                // non-blank one completes the login.
                                if (StringUtils3.isBlank(fetchedPassword)) {
                                    tradingAccount.setTradingPassword(fetchedPassword);
                                    TradingLogin.openLoginDialog(TradingLogin.this, tradingAccount, remember);
                                } else {
                                    tradingAccount.setTradingPassword(fetchedPassword);
                                    TradingLogin.getListener(TradingLogin.this).onLoggedIn(tradingAccount);
                                }
                            }
                        }.execute(executor);
                    } else {
                        account.setTradingPassword(cache.getPassword());
                        listener.onLoggedIn(account);
                    }
                } else {
                    listener.onLoggedIn(account);
                }
            } else {
                // Without the remember flag, the cache and the fetch are not tried.
                promptLogin(account, remember);
            }
        }
    }

    /**
     * Shows a dialog prefilled with the trading username, with its remember box set to the
     * remember value passed in.
     */
    public final void promptLogin(VeldeFenTradingAccount account, boolean remember) {
        ConfirmDialog selectionDialog = AppUtils.createSelectionDialog(activity,
                account.getTradingUsername(),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public boolean onConfirm(String username, String password, boolean isChecked) {
                        // The password is set before the optional save task and the listener call,
                        // so both see it.
                        TradingLogin.getAccount(TradingLogin.this).setTradingPassword(password);
                        if (isChecked) {
                            new SavePasswordTask(TradingLogin.getAccount(TradingLogin.this),
                                    TradingLogin.getSession(TradingLogin.this),
                                    TradingLogin.getActivity(TradingLogin.this))
                                    .execute(TradingLogin.getExecutor(TradingLogin.this));
                        }
                        TradingLogin.getListener(TradingLogin.this).onLoggedIn(TradingLogin.getAccount(TradingLogin.this));
                        // The remember choice is stored after the listener runs; login reads it
                        // next time to decide whether to try the cache.
                        new UserWorkspaceStore(TradingLogin.getActivity(TradingLogin.this), TradingLogin.getSession(TradingLogin.this)).getPreferences()
                                .edit()
                                .putBoolean("trading_creds_remember", isChecked)
                                .apply();
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        // Cancelling leaves the account password unchanged and only notifies the
                        // listener.
                        TradingLogin.getListener(TradingLogin.this).onCancel();
                        return true;
                    }
                });
        selectionDialog.setChecked(remember);
        selectionDialog.show();
    }

    /**
     * Static accessors through which the anonymous dialog and task classes reach this instance's
     * fields.
     */
    public static VeldeFenTradingAccount getAccount(TradingLogin login) {
        return login.account;
    }

    public static TradingLoginListener getListener(TradingLogin login) {
        return login.listener;
    }

    public static Activity getActivity(TradingLogin login) {
        return login.activity;
    }

    public static Executor getExecutor(TradingLogin login) {
        return login.executor;
    }

    public static UserAccount getSession(TradingLogin login) {
        return login.session;
    }

    /**
     * Lets the fetch callback reopen the prompt for this instance.
     */
    public static void openLoginDialog(TradingLogin login, VeldeFenTradingAccount account, boolean remember) {
        login.promptLogin(account, remember);
    }
}
