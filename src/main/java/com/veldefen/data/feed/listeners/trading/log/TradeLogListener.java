/*
 * Receives trading, login, client-notification and OTP callbacks for one account and turns the
 * relevant ones into log events holding copies of the incoming data. Every event goes through
 * dispatchEvent, which stores it, classifies it and notifies registered listeners; publishEvent
 * does the same and may then pass it to the dialog controller. Login and position events set
 * accountChanged, which the next onAccountData consumes to log account data. needsAccountSummary
 * limits analytics to once per connection, and terminal login states release the wait lock. Some
 * callbacks also show dialogs, start tasks or log out through the current activity.
 */
package com.veldefen.data.feed.listeners.trading.log;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.InstrumentSubscriptionEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderEntitlement;
import com.veldefen.trade.commons.password.otp.OTPNotification;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AccountLogEvent;
import unnamed.SelectAccountTask;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.InstrumentCountLogEvent;
import unnamed.ListLogEvent;
import unnamed.ListenerGroup;
import unnamed.LogEventListener;
import unnamed.LogEventDialogController;
import unnamed.LoginEventListener;
import unnamed.LoginLogEvent;
import unnamed.LogoutTask;
import unnamed.OrderListLogEvent;
import unnamed.OrderLogEvent;
import unnamed.OtpLoginRequest;
import unnamed.OtpNotificationListener;
import unnamed.PasswordChangeDialog;
import unnamed.PositionLogEvent;
import unnamed.NotificationLogEvent;
import unnamed.ServiceLifecycle;
import unnamed.ScreenHost;
import unnamed.AccountPreferences;
import unnamed.ThemedAlertDialog;
import unnamed.ThresholdState;
import unnamed.TradingAccountService;
import unnamed.TradingEventListener;
import unnamed.TradingOrderUtils;
import unnamed.ClientNotificationListener;
import unnamed.StringRes;

public class TradeLogListener
implements TradingEventListener,
LoginEventListener,
ClientNotificationListener,
OtpNotificationListener{
    public final VeldeFenTradingAccount account;
    public final LogEventClassifier classifier;
    public final LogEventDialogController session;
    /**
     * Released by onLoginEvent on AUTHENTICATED, CONNECTION_FAILED or LOGIN_FAILED, so release
     * happens on success and failure alike.
     */
    public final ThresholdState waitLock;
    /**
     * Set by every login and position event and cleared by every onAccountData call, so only the
     * first account update after such an event is logged.
     */
    public volatile boolean accountChanged = false;
    /**
     * Starts true and is set again on DISCONNECTED; onAccountData sends the analytics summary
     * while it is true, then clears it.
     */
    public volatile boolean needsAccountSummary = true;
    /**
     * Every dispatched event is appended and nothing here removes one; getEvents hands out copies.
     */
    public final List<LogEvent> events;
    public final List<LogEventListener> listeners;
    public ServiceLifecycle connectTask;

    public TradeLogListener(VeldeFenTradingAccount veldeFenTradingAccount, ScreenHost screenHost) {
        this.account = veldeFenTradingAccount;
        this.classifier = new LogEventClassifier();
        this.waitLock = new ThresholdState(false);
        this.events = new ArrayList<LogEvent>();
        this.listeners = new ArrayList<LogEventListener>();
        this.session = new LogEventDialogController(screenHost);
        // Looks up the connect task by a name ending in the provider name; onLoginEvent stops it
        // once the login state reaches CONNECTED.
        this.connectTask = ListenerGroup.getInstance().get("connectTradingAccount_" + veldeFenTradingAccount.getProvider().getProviderName());
    }

    /**
     * Static accessor used by the password-expiry click listener to reach the dialog controller.
     */
    public static LogEventDialogController sessionOf(TradeLogListener tradeLogListener) {
        return tradeLogListener.session;
    }

    /**
     * Collects account figures as strings for the account_accessed analytics event: access_time is
     * the current epoch milliseconds, account_type is Live or Demo from isLiveAccount, and margin
     * holds the margin ratio.
     */
    public final void logAccountAccessed(AccountData account_params, VeldeFenTradingAccount veldeFenTradingAccount) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("account_id", veldeFenTradingAccount.getTradingUsername());
        hashMap.put("access_time", Long.toString(System.currentTimeMillis()));
        hashMap.put("equity", Double.toString(account_params.getEquity()));
        hashMap.put("currency", account_params.getAccountCurrency());
        hashMap.put("balance", Double.toString(account_params.getBalance()));
        hashMap.put("margin", Double.toString(account_params.getMarginRatio()));
        hashMap.put("account_type", veldeFenTradingAccount.isLiveAccount() ? "Live" : "Demo");
        hashMap.put("account_broker", veldeFenTradingAccount.getProviderName());
        hashMap.put("broker", veldeFenTradingAccount.getProvider().getProviderName());
        hashMap.put("subaccountID", veldeFenTradingAccount.getAccountToConnect());
        AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
        AbstractBaseApplication.sendAnalyticsEvent("account_accessed", hashMap);
    }

    @Override
    public void onNotification(OTPNotification oTPNotification) {
        // An OTP request is reported as a failed login whose error is PROVIDE_OTP, carrying the
        // notification's OTP key, and goes through publishEvent like other events.
        LoginEvent loginEvent = new LoginEvent(LoginState.LOGIN_FAILED, LoginError.PROVIDE_OTP, null);
        OtpLoginRequest otpLoginRequest = new OtpLoginRequest(this.getAccountLabel(), loginEvent);
        otpLoginRequest.setOtpKey(oTPNotification.getOtpKey());
        this.publishEvent(otpLoginRequest);
    }

    /**
     * Waits on waitLock with the bound 1000, passing on InterruptedException.
     */
    public final void awaitLock() throws InterruptedException {
        this.waitLock.await(1000L);
    }

    @Override
    public final void onLoginEvent(LoginEvent loginEvent) {
        String string = this.getAccountLabel();
        LoginState loginState = loginEvent.getLoginState();
        LoginError loginError = loginEvent.getLoginError();
        // Stays false only when the change-password dialog is shown here instead
        boolean bl = false;
        // An expired password marks the account active, shows a short toast, and offers the
        // change-password dialog on a FragmentActivity.
        if (LoginError.PASSWORD_EXPIRED.equals(loginError)) {
            this.account.setActive(true);
            if (AppNavigation.getCurrentActivity() != null) {
                Toast.makeText(AppNavigation.getCurrentActivity(), "Password expired", 0).show();
            }
            FragmentActivity fragmentActivity = AppNavigation.getCurrentActivity() instanceof FragmentActivity ? (FragmentActivity)AppNavigation.getCurrentActivity() : null;
            // With a FragmentActivity present, bl stays false even when no dialog opens because a
            // fragment tagged ChangePasswordFragment already exists or there is no current
            // session; without one, the event falls back to publishEvent.
            if (fragmentActivity != null) {
                AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
                Fragment fragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");
                // Checking for an existing fragment with this tag keeps repeated expiry events
                // from stacking a second dialog.
                if (fragment == null && abstractBaseApplication.getCurrentSession() != null) {
                    PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(this.account, abstractBaseApplication.getCurrentSession().getTradingClientOf());
                    passwordChangeDialog.setShowsDialog(true);
                    passwordChangeDialog.setSaveCredentials(this.account.isAutoLogin());
                    passwordChangeDialog.show(fragmentActivity.getSupportFragmentManager(), "ChangePasswordFragment");
                }
            } else {
                bl = true;
            }
        } else {
            // Successful authentication clears the active flag and reports the connection to the
            // current session, when there is one.
            if (loginState == LoginState.AUTHENTICATED) {
                this.account.setActive(false);
                AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
                BaseTradingSession baseTradingSession = abstractBaseApplication.getCurrentSession();
                if (baseTradingSession != null) {
                    baseTradingSession.getNftaAccess().notifyConnected(this.account);
                }
            }
            bl = true;
        }

        if (loginState == LoginState.AUTHENTICATED || loginState == LoginState.CONNECTION_FAILED || loginState == LoginState.LOGIN_FAILED) {
            this.releaseLock();
        }
        if (loginState == LoginState.CONNECTED) {
            this.connectTask.stop();
        }
        if (loginState == LoginState.DISCONNECTED) {
            this.needsAccountSummary = true;
        }
        // Both a disconnect and a failed connection report the account as disconnected to the
        // current session.
        if (loginState == LoginState.DISCONNECTED || loginState == LoginState.CONNECTION_FAILED) {
            AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
            BaseTradingSession baseTradingSession = abstractBaseApplication.getCurrentSession();
            if (baseTradingSession != null) {
                baseTradingSession.getNftaAccess().notifyDisconnected(this.account);
            }
        }
        // Logs a new LoginEvent with the same state, error and message instead of the incoming
        // object.
        LoginEvent loginEvent2 = new LoginEvent(loginEvent.getLoginState(), loginEvent.getLoginError(), loginEvent.getMessage());
        LoginLogEvent loginLogEvent = new LoginLogEvent(string, loginEvent2);
        // publishEvent also forwards to the dialog controller, subject to its login filter;
        // dispatchEvent only stores, classifies and notifies listeners.
        if (bl) {
            this.publishEvent(loginLogEvent);
        } else {
            this.dispatchEvent(loginLogEvent);
        }
        this.accountChanged = true;
        // Credential errors log the user out, but only in a WhiteLabelApplication with a current
        // session and when the current activity is not a login screen; the logout task starts on
        // that activity's UI thread.
        if (LoginError.INCORRECT_USERNAME_OR_PASSWORD == loginError || LoginError.AUTHORIZING_USER_FAILED == loginError || LoginError.INCORRECT_USERNAME_OR_PASSWORD_OR_PASSWORD_EXPIRED == loginError) {
            Activity activity;
            final AbstractBaseApplication app = (AbstractBaseApplication)this.session.getHost().getContext();
            if (app instanceof WhiteLabelApplication && app.getCurrentSession() != null && (activity = AppNavigation.getCurrentActivity()) != null && !(activity instanceof AbstractLoginActivity)) {
                activity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        LogoutTask logoutTask = new LogoutTask(activity, app.getServiceLocator(), app.getUserConfig(), null);
                        logoutTask.start(app.getExecutor());
                    }
                });
            }
        }
    }

    @Override
    public void onTrade(TradeData tradeData) {
    }

    @Override
    public void onOrderList(List<Order> list) {
    }

    @Override
    public void onPositionEvent(PositionEvent positionEvent) {
        // Related orders come as an Iterator, so they are drained into a list before the position
        // is rebuilt.
        PositionWrapper positionWrapper = positionEvent.getPositionWrapper();
        Iterator<Order> iterator = positionWrapper.getRelatedOrders();
        ArrayList<Order> arrayList = new ArrayList<Order>();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        // The logged wrapper is a new PositionWrapper built from the same fields with null as the
        // third argument; close market and the closed flag are then set on the copy through
        // setters.
        PositionWrapper positionWrapper2 = new PositionWrapper(positionWrapper.getInstrumentInformation(), positionWrapper.getTrack(), null, positionWrapper.getTime(), positionWrapper.getAmount(), positionWrapper.getDirection(), positionWrapper.getOpenPrice(), positionWrapper.getCommission(), positionWrapper.getCommissionCcy(), positionWrapper.getMarginUsage(), positionWrapper.getInterest(), arrayList);
        positionWrapper2.setCloseMarket(positionWrapper.getCloseMarket());
        positionWrapper2.setClosed(positionWrapper.isClosed());
        PositionEvent positionEvent2 = new PositionEvent(positionEvent.getPositionStatus(), positionWrapper2);
        AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
        BaseTradingSession baseTradingSession = abstractBaseApplication.getCurrentSession();
        // Reading the setting requires a current session. Without one, it is passed on as false.
        boolean bl = false;
        if (baseTradingSession != null) {
            AccountPreferences sessionPreferences = new AccountPreferences(abstractBaseApplication, baseTradingSession.getSettings());
            // Only an exact stored value of "1" turns the flag on; when the preference is unset,
            // the default comes from the show_instrument_as_default string resource.
            bl = sessionPreferences.getPrefs().getString("show_instrument_as", abstractBaseApplication.getString(StringRes.show_instrument_as_default)).equals("1");
        }
        PositionLogEvent positionLogEvent = new PositionLogEvent(this.getAccountLabel(), positionEvent2, bl, positionWrapper.getTime());
        this.publishEvent(positionLogEvent);
        this.accountChanged = true;
    }

    @Override
    public void onPositionsClosedBatch(List list, String string) {
        // A null or empty batch shows an error dialog on the UI thread, when there is a current
        // activity, and starts a SelectAccountTask for this account's session on the app executor.
        // A non-empty batch only sets the account rank to its size; for example, three entries
        // give rank 3.
        if (list == null || list.isEmpty()) {
            final FragmentActivity fragmentActivity = (FragmentActivity)AppNavigation.getCurrentActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        ThemedAlertDialog themedAlertDialog = new ThemedAlertDialog(fragmentActivity);
                        themedAlertDialog.setMessage("Could not retrieve trading account data.");
                        // -1 is DialogInterface.BUTTON_POSITIVE; its listener does nothing.
                        themedAlertDialog.setButton(-1, fragmentActivity.getString(StringRes.account_data_error_dismiss), new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int n) {
                            }
                        });
                        themedAlertDialog.show();
                    }
                });
            }
            AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
            TradingAccountService tradingAccountService = abstractBaseApplication.getCurrentSession().getTradingClientOf();
            SelectAccountTask accountSessionTask = new SelectAccountTask(tradingAccountService, tradingAccountService.getAccountSession(this.account)){};
            accountSessionTask.start(abstractBaseApplication.getExecutor());
        } else {
            this.account.setRank(list.size());
        }
    }

    @Override
    public void onBalances(List<String> list) {
    }

    @Override
    public void onInstrumentInfo(InstrumentInformation instrumentInformation) {
        // Only fully loaded instrument info updates the market-data entitlement for its symbol
        // under this account's provider id; nothing is logged.
        if (instrumentInformation.isFullyLoaded()) {
            AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
            String string = this.account.getProvider().getId();
            if (abstractBaseApplication.getCurrentSession() != null) {
                abstractBaseApplication.getCurrentSession().getMarketData().setEntitlementForUser(instrumentInformation.getSymbol(), string, instrumentInformation.isEntitled());
            }
        }
    }

    @Override
    public void onOrderEvent(OrderEvent orderEvent) {
        // Events without an order are dropped; otherwise the logged event gets a new OrderEvent
        // around order.clone() instead of the incoming order.
        if (orderEvent.getOrder() != null) {
            OrderEvent orderEvent2 = new OrderEvent(orderEvent.getOrderStatus(), orderEvent.getOrder().clone(), orderEvent.getDetails(), orderEvent.isAutomaticEventReceivedFromSystem());
            AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)this.session.getHost().getContext();
            BaseTradingSession baseTradingSession = abstractBaseApplication.getCurrentSession();
            boolean bl = false;
            if (baseTradingSession != null) {
                AccountPreferences sessionPreferences = new AccountPreferences(abstractBaseApplication, baseTradingSession.getSettings());
                bl = sessionPreferences.getPrefs().getString("show_instrument_as", abstractBaseApplication.getString(StringRes.show_instrument_as_default)).equals("1");
            }
            OrderLogEvent orderLogEvent = new OrderLogEvent(this.getAccountLabel(), orderEvent2, bl);
            this.publishEvent(orderLogEvent);
        }
    }

    @Override
    public void onPositionsLoaded(List<PositionWrapper> list) {
    }

    @Override
    public void onOrdersCancelled(List list) {
        // Elements of the raw list must be Order instances, since each is cast and cloned; an
        // empty list still publishes an empty OrderListLogEvent.
        ArrayList<Order> arrayList = new ArrayList<Order>();
        for (int i = 0; i < list.size(); ++i) {
            arrayList.add(((Order) list.get(i)).clone());
        }
        OrderListLogEvent orderListLogEvent = new OrderListLogEvent(this.getAccountLabel(), arrayList);
        this.publishEvent(orderListLogEvent);
    }

    @Override
    public void onMessage(ClientNotificationMessage clientNotificationMessage) {
        // Permission-update notices are dropped entirely and never reach dispatchEvent.
        if (clientNotificationMessage.getNotificationType() == NotificationType.USER_PERMISSIONS_UPDATED) {
            return;
        }
        boolean bl = true;
        // A password-expiry warning marks the account active. With a current activity, it posts a
        // dialog offering change or dismiss, and the notification is then only dispatched, since
        // bl turns false.
        if (clientNotificationMessage.getNotificationType() == NotificationType.PASSWORD_EXPIRY_WARN) {
            this.account.setActive(true);
            final FragmentActivity fragmentActivity = (FragmentActivity)AppNavigation.getCurrentActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        ThemedAlertDialog themedAlertDialog = new ThemedAlertDialog(fragmentActivity);
                        // The message is filled with the account title joined with a space.
                        themedAlertDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.password_expiry_warning, TradingOrderUtils.getAccountTitle(TradeLogListener.this.account, " ")));
                        themedAlertDialog.setButton(-1, fragmentActivity.getString(StringRes.password_expiry_change), new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int n) {
                                AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication)TradeLogListener.sessionOf(TradeLogListener.this).getHost().getContext();
                                PasswordChangeDialog passwordChangeDialog = new PasswordChangeDialog(TradeLogListener.this.account, abstractBaseApplication.getCurrentSession().getTradingClientOf());
                                passwordChangeDialog.setShowsDialog(true);
                                passwordChangeDialog.setSaveCredentials(TradeLogListener.this.account.isAutoLogin());
                                passwordChangeDialog.show(fragmentActivity.getSupportFragmentManager(), "ChangePasswordFragment");
                            }
                        });
                        // -2 is DialogInterface.BUTTON_NEGATIVE; dismissing does nothing else.
                        themedAlertDialog.setButton(-2, fragmentActivity.getString(StringRes.password_expiry_dismiss), new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int n) {
                            }
                        });
                        themedAlertDialog.show();
                    }
                });
                // Set on this thread right after posting, without waiting for the dialog to
                // appear.
                bl = false;
            }
        }
        // REAL_TIME_DATA_NOT_ALLOWED is never forwarded: it gives bl2 false even when bl is true,
        // so the event only goes through dispatchEvent.
        boolean bl2 = clientNotificationMessage.getNotificationType() != NotificationType.REAL_TIME_DATA_NOT_ALLOWED ? bl : false;
        final NotificationLogEvent notificationLogEvent = new NotificationLogEvent(this.getAccountLabel(), clientNotificationMessage);
        if (bl2) {
            this.publishEvent(notificationLogEvent);
        } else {
            this.dispatchEvent(notificationLogEvent);
        }
    }

    @Override
    public void onHistoryLoaded(List list) {
    }

    @Override
    public void onSubscriptionEvent(InstrumentSubscriptionEvent instrumentSubscriptionEvent) {
    }

    @Override
    public void onAccountData(AccountData account_params) {
        if (this.accountChanged) {
            // Logs a fresh AccountData filled through update, not the incoming instance. For
            // example, after AUTHENTICATED sets accountChanged, the first account update is logged
            // and later ones are not, until another login or position event.
            AccountData account_params2 = new AccountData();
            account_params2.update(account_params);
            AccountLogEvent accountLogEvent = new AccountLogEvent(this.getAccountLabel(), account_params2);
            this.publishEvent(accountLogEvent);
        }
        if (this.needsAccountSummary) {
            this.logAccountAccessed(account_params, this.account);
            this.needsAccountSummary = false;
        }
        // Cleared on every call, whether or not an event was logged.
        this.accountChanged = false;
    }

    @Override
    public void onInstrumentUpdate(InstrumentInformation instrumentInformation) {
    }

    @Override
    public void onEntitlementUpdate(OrderEntitlement orderEntitlement, String string) {
    }

    @Override
    public void onQuotesLoaded(List<PositionWrapper> list) {
        // Rebuilds each position as onPositionEvent does, with related orders drained into a list,
        // but without copying close market or the closed flag; an empty input publishes an empty
        // ListLogEvent.
        ArrayList<PositionWrapper> arrayList = new ArrayList<PositionWrapper>();
        for (int i = 0; i < list.size(); ++i) {
            PositionWrapper positionWrapper = list.get(i);
            Iterator<Order> iterator = positionWrapper.getRelatedOrders();
            ArrayList<Order> arrayList2 = new ArrayList<Order>();
            while (iterator.hasNext()) {
                arrayList2.add(iterator.next());
            }
            arrayList.add(new PositionWrapper(positionWrapper.getInstrumentInformation(), positionWrapper.getTrack(), null, positionWrapper.getTime(), positionWrapper.getAmount(), positionWrapper.getDirection(), positionWrapper.getOpenPrice(), positionWrapper.getCommission(), positionWrapper.getCommissionCcy(), positionWrapper.getMarginUsage(), positionWrapper.getInterest(), arrayList2));
        }
        ListLogEvent listLogEvent = new ListLogEvent(this.getAccountLabel(), arrayList);
        this.publishEvent(listLogEvent);
    }

    @Override
    public void onMessageReceived(String string, List<String> list) {
    }

    @Override
    public void onPricesUpdated(List list) {
        // The raw price list is passed on as is, without copying.
        InstrumentCountLogEvent instrumentCountLogEvent = new InstrumentCountLogEvent(this.getAccountLabel(), list);
        this.publishEvent(instrumentCountLogEvent);
    }

    /**
     * Stores the event first, then sets importance and type from the classifier, so listeners
     * always see both set, possibly to null for an unknown kind. Listeners are called in
     * registration order. A listener must not add or remove listeners from inside onLogEvent,
     * since the ArrayList iterator would throw ConcurrentModificationException.
     */
    public final void dispatchEvent(LogEvent logEvent) {
        this.events.add(logEvent);
        logEvent.setImportance(this.classifier.importanceOf(logEvent));
        logEvent.setType(this.classifier.typeOf(logEvent));
        for (LogEventListener logEventListener : this.listeners) {
            logEventListener.onLogEvent(logEvent);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and removeListener drops
     * one occurrence per call.
     */
    public void addListener(LogEventListener logEventListener) {
        this.listeners.add(logEventListener);
    }

    /**
     * Returns a snapshot copy, so changing it leaves the stored events untouched.
     */
    public List<LogEvent> getEvents() {
        return new ArrayList<LogEvent>(this.events);
    }

    /**
     * The account display name with a space separator labels every event this class creates.
     */
    public final String getAccountLabel() {
        return TradingOrderUtils.getAccountDisplayName(this.account, " ");
    }

    public ServiceLifecycle getConnectTask() {
        return this.connectTask;
    }

    public final void publishEvent(LogEvent logEvent) {
        this.dispatchEvent(logEvent);
        // OTP prompts and login events without a failure are not forwarded
        if (logEvent instanceof LoginLogEvent) {
            LoginLogEvent loginLogEvent = (LoginLogEvent)logEvent;
            LoginError loginError = loginLogEvent.getLoginError();
            // PROVIDE_OTP is matched after a round trip through forOrdinal and is never forwarded.
            // For example, no error with AUTHENTICATED is not forwarded, no error with
            // LOGIN_FAILED is, and any other error is forwarded whatever the state.
            if (loginError == null || LoginError.forOrdinal(loginError.getValue()) != LoginError.PROVIDE_OTP) {
                if (loginError != null || loginLogEvent.getLoginState() == LoginState.CONNECTION_FAILED || loginLogEvent.getLoginState() == LoginState.LOGIN_FAILED) {
                    this.session.onEvent(logEvent);
                }
            }
        } else {
            this.session.onEvent(logEvent);
        }
    }

    public void removeListener(LogEventListener logEventListener) {
        this.listeners.remove(logEventListener);
    }

    /**
     * Called by onLoginEvent on terminal login states to end waits in awaitLock.
     */
    public final void releaseLock() {
        this.waitLock.release();
    }

    public static VeldeFenTradingAccount accountOf(TradeLogListener tradeLogListener) {
        return tradeLogListener.account;
    }
}
