/*
 * Runs a trading login, then loads the user's workspace. connect picks or creates the trading
 * service, builds a local account and registers this object for login callbacks. Unless it is
 * auto-connecting a writable or missing account, it calls login and blocks on lock until
 * onLoginEvent reports authentication or the change-password dialog is cancelled. finishLogin then
 * loads or syncs the configuration and loads the workspace; for a writable account it also
 * registers the account and reports analytics. Login events and OTP notifications post their
 * dialogs to the main handler, and authenticated and lock are the state shared with the waiting
 * thread.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.login.PasswordChangeStatus;
import com.veldefen.trade.commons.password.otp.OTPKey;
import com.veldefen.trade.commons.password.otp.OTPNotification;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXException;

public class LoginController extends TradingSessionLoader implements LoginEventListener, OtpNotificationListener {

    public TradingSessionManager tradeService;

    public Startable session;
    public VeldeFenTradingAccount account;

    /**
     * Set by onLoginEvent on authentication and read by finishLogin; volatile so that the thread
     * returning from the wait sees the write.
     */
    public volatile boolean authenticated;
    public volatile boolean notifyWaiting;

    /**
     * Monitor that connect waits on; onLoginEvent and ChangePasswordDialog.onCancelled notify it.
     */
    public final Object lock = new Object();

    public OtpSetupDialog otpDialog;
    /**
     * Set once an OTP notification arrives; it decides whether a PROVIDE_OTP event shows its
     * dialog at once.
     */
    public boolean otpRequested = false;

    public final boolean reconnect;
    public boolean autoConnect;
    public boolean passwordExpired;

    public LoginDetails settings;

    public LoginController(BaseApplication f, boolean reconnect, boolean autoConnect, LoginDetails settings) {
        super(f, null);
        this.reconnect = reconnect;
        this.autoConnect = autoConnect;
        this.settings = settings;
    }

    @Override
    public void onReady() {
        super.onReady();

        if (tradeService != null) {
            // The switch runs on a new thread, so onReady returns without waiting for it.
            final AccountTradingSession targetSession = tradeService.findSession(account);
            if (targetSession != null) {
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        tradeService.switchSession(session, targetSession, true);
                    }
                };

                new Thread(r).start();
            }
        }
    }

    public boolean connect(Startable session, boolean isChangingAccount) throws IOException, InterruptedException, SAXException {
        final AppEnvironment2 env = AppEnvironment2.getInstance();
        env.setInitialized(autoConnect);

        this.session = session;
        // A session that is not running returns false, but only after the environment, session and
        // logout state have already been updated.
        LogoutTask.resetStateFor(0);
        if (!session.isRunning()) {
            return false;
        }


        // Reuses the current session's trading core when there is one.
        if (application.getCurrentSession() != null)
            tradeService = application.getCurrentSession().getTradingClientOf().getCore();
        else
            tradeService = createTradingContext();
        if (!isChangingAccount) {
            try {
                // A failure is printed and leaves account unchanged, possibly null; with
                // isChangingAccount the existing account is kept.
                account = createAccount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        tradeService.attachCallback(account, this);
        // Auto-connect skips the interactive login for a writable or null account, so finishLogin
        // passes its authentication check through autoConnect alone.
        if (autoConnect && (account == null || !account.isReadOnly()))
            return finishLogin();
        authenticated = false;
        synchronized (lock) {
            try {
                // login runs while lock is held, so an AUTHENTICATED event delivered on another
                // thread blocks at its synchronized block until wait releases the lock and cannot
                // notify too early.
                if (!tradeService.login(account, this, null)) {
                    // wait until the login event or the password dialog wakes us up
                    lock.wait();
                } else authenticated = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception ends the attempt with false, and an interrupt has its flag
                // restored first.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                return false;
            }
        }
        return finishLogin();

    }

    public final void syncAccountData(final VeldeFenTradingAccount accountToSync) {
        BaseTradingSession currentSession = application.getCurrentSession();
        if (currentSession != null) {
            AccountTradingSession pe = currentSession.getTradingClientOf().getAccountSession(accountToSync);
            // Cached account data is reported at once; otherwise the data is fetched and reported
            // from the callback.
            if (pe != null) {
                final AccountData data = pe.getBridge().getAccountData();
                if (data != null) {
                    reportAccountAnalytics(accountToSync, data);
                } else {
                    currentSession.getTradingClientOf().fetchAccountData(accountToSync, new TradeListenerAdapter() {
                        @Override
                        public void onAccountData(AccountData accountData) {
                            super.onAccountData(accountData);
                            reportAccountAnalytics(accountToSync, accountData);
                        }
                    });
                }
            } else if (settings.isEnabled()) {
                // Without an account session, analytics are reported with null data only when
                // settings are enabled, the one branch of reportAccountAnalytics that never reads
                // the data.
                reportAccountAnalytics(accountToSync, null);
            }
        }
    }

    public LoginDetails getSettings() {
        return settings;
    }

    public VeldeFenTradingAccount getAccount() {
        return account;
    }

    public VeldeFenTradingAccount createAccount() {

        // Needs tradeService, which connect assigns first; the provider is looked up with
        // settings.getCount() as the environment.
        final TradingProviderInfo providerInfo = tradeService.getApiFactory().findByEnvironment(settings.getCount());
        final VeldeFenTradingAccount account = new VeldeFenTradingAccount(providerInfo, settings.getName(), settings.getLabel());
        account.setType(VeldeFenTradingAccount.TYPE.LOCAL);

        return account;
    }

    @Override
    public void onNotification(final OTPNotification otpNotification) {

        otpRequested = true;
        final OTPKey key = otpNotification.getOtpKey();

        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The setup dialog gets the OTP key; confirming it switches the account to direct
                // OTP and shows otpDialog, which is only assigned in the PROVIDE_OTP branch of
                // onLoginEvent.
                OtpSetupDialog otpSetupDialog = new OtpSetupDialog(account, LoginController.this, key);
                otpSetupDialog.setDismissListener(new OtpSetupDialog.OtpDismissListener() {
                    @Override
                    public void onConfirm() {
                        account.setOTPDirect(true);
                        otpDialog.show(application.getCurrentFragmentActivity().getSupportFragmentManager(), "");
                    }
                });
                otpSetupDialog.setShowsDialog(true);
                otpSetupDialog.show(application.getCurrentFragmentActivity().getSupportFragmentManager(), "");
            }
        });


    }

    public boolean finishLogin() throws IOException, InterruptedException, SAXException {
        // Without authentication, only auto-connect lets the load go on.
        if (!authenticated && !autoConnect) {
            return false;
        }

        if (account != null && !account.isReadOnly())
            onAccountLoaded(tradeService.getAccountInfo(account));

        // The first cached account is used; an empty list makes get(0) throw.
        BrokerAccount brokerAccount = (BrokerAccount) application.getActiveConfig().getCache().getAccounts().get(0);

        final JsonEntry entry = new JsonEntry(settings.getName(), settings.getLabel(), brokerAccount, false, null);

        // A push notification protocol of 0 or less leaves the default unchanged.
        if (entry.getGroup() != null && entry.getGroup().getDevicePushNotificationProtocol() > 0) {
            LocaleFieldTable.setDefaultProtocol(entry.getGroup().getDevicePushNotificationProtocol());
        }

        entry.setUserName(settings.getDescription());
        initSessions(entry);

        WorkspaceModel workspaceIDKey = null;
        Map workspaceIds = null;
        // A read-only account only loads the config; any other account, including a null one,
        // makes the entry the environment callback and syncs the config.
        if (account != null && account.isReadOnly()) {
            WorkspaceLoadResult bundle = loadConfig(entry, !reconnect, -1);
            workspaceIDKey = bundle.getKey();
            workspaceIds = bundle.getValues();
        } else {
            AppEnvironment2.getInstance().setCallback(entry);

            WorkspaceLoadResult bundle = syncConfig(entry, null,
                    reconnect, false);
            workspaceIDKey = bundle.getKey();
            workspaceIds = bundle.getValues();
        }

        // Without a workspace key nothing is loaded and the result is false.
        if (workspaceIDKey != null) {
            loadWorkspace(session, tradeService, workspaceIDKey, workspaceIds, entry, autoConnect);

            if (account != null && !account.isReadOnly()) {
                application.getCurrentSession().getNftaAccess().addAccount(account);
                syncAccountData(account);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLoginEvent(final LoginEvent event) {
        LoginError loginError = event.getLoginError();
        // The expired-password check comes before the login state, so such an event never takes
        // the AUTHENTICATED branch and never notifies the waiting thread.
        if (LoginError.PASSWORD_EXPIRED.equals(loginError)) {
            passwordExpired = true;
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    PasswordChangeDialog passwordPrompt = new ChangePasswordDialog(LoginController.this, event);
                    passwordPrompt.setShowsDialog(true);
                    passwordPrompt.setSaveCredentials(true);
                    passwordPrompt.show(application.getCurrentFragmentActivity().getSupportFragmentManager(), "ChangePasswordFragment");
                }
            });
        } else if (LoginState.AUTHENTICATED == event.getLoginState()) {
            authenticated = true;
            // Wakes the thread waiting in connect.
            synchronized (lock) {
                lock.notifyAll();
            }
        } else if (LoginError.PROVIDE_OTP.equals(loginError)) {
            // Before any OTP notification the dialog is shown here and passwordExpired is set;
            // after one, the dialog is only created, for the confirm handler in onNotification to
            // show.
            if (!otpRequested) {
                passwordExpired = true;
            }
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    otpDialog = new OtpSetupDialog(account, LoginController.this, null);
                    otpDialog.setShowsDialog(true);
                    if (!otpRequested) {
                        otpDialog.show(application.getCurrentFragmentActivity().getSupportFragmentManager(), "");
                    }
                }
            });
        }
    }

    public void onAccountLoaded(AccountData accountData) {
        PushDeviceManager.getInstance().setReady(true);
    }

    public final void reportAccountAnalytics(final VeldeFenTradingAccount account, final AccountData accountData) {
        // Enabled settings send a Live or Demo event. Otherwise a live account's
        // ThirdPartyTrackingCode, when present in the raw account info, updates the user profile,
        // which needs non-null accountData.
        if (settings.isEnabled()) {
            String event;
            if (account.isLiveAccount()) {
                event = "Live";
            } else {
                event = "Demo";
            }
            AbstractBaseApplication.sendAnalyticsEvent(OrderRequestFactory.getCancelOrderAction(), OrderRequestFactory.buildCancelParams(event));
        } else {
            if (account.isLiveAccount()) {
                Map<?, ?> map = accountData.getRawInfo();
                if (map != null) {
                    Object code = map.get("ThirdPartyTrackingCode");
                    if (code != null) {
                        String affiliateCode = (String) code;
                        ListenerGroup.getInstance().updateUserProfile(null, null, null, AppNavigation.languageCode, -1, affiliateCode, null);
                    }
                }
            }
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Password-change dialog that either releases the waiting login or prompts again through the
     * controller.
     */
    public static class ChangePasswordDialog extends PasswordChangeDialog {
        public final LoginEvent loginEvent;
        public LoginController lc;

        public ChangePasswordDialog(LoginController lc, LoginEvent event) {
            super(lc.account, lc.tradeService);
            this.loginEvent = event;
            this.lc = lc;
        }

        @Override
        public boolean shouldNotify(boolean loggedIn) {
            return !loggedIn;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Wakes the thread waiting in connect, then runs onReady.
            synchronized (lc.lock) {
                lc.lock.notifyAll();
            }
            lc.onReady();
        }

        @Override
        public void onPasswordChanged(VeldeFenTradingAccount account, boolean success, PasswordChangeStatus status) {
            super.onPasswordChanged(account, success, status);
            // Success sets notifyWaiting and adopts the returned account. Failure replays the
            // stored event; in this class that event only comes from the PASSWORD_EXPIRED branch,
            // so a new dialog opens.
            if (success) {
                lc.notifyWaiting = true;
            }
            if (!success) {
                lc.onLoginEvent(loginEvent);
            } else {
                lc.account = account;
            }
        }
    }
}
