/*
 * Clickable text item that shows the active trading account, offers a popup of all accounts (one
 * entry per sub-account when an account has several), and drives the login flow when one is
 * picked. The session manager reports session events, login events and selection changes to three
 * listener objects built in the constructor. Most of these callbacks are reposted to a Handler
 * bound to the constructing thread, where they update the text, notify the
 * AccountSelectionListener, or fan out to listeners added through addEventListener and
 * addLoginListener. A pick ends in openAccountLoginIfNeeded, for live accounts only after a login,
 * which may be preceded by a disclaimer. Opening the popup also schedules an account download,
 * whose result returns through AccountListCallback and AccountsLoadTask.
 */
package com.veldefen.ui.trading;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloSpinnerItem;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

import unnamed.AbstractClickAction;
import unnamed.AccountRepository;
import unnamed.ArgRunnable;
import unnamed.ArgsRunnable;
import unnamed.BaseTradingSession;
import unnamed.BinaryTaskRunnable;
import unnamed.ChartStyle;
import unnamed.DisclaimerDialogBuilder;
import unnamed.EndpointPair;
import unnamed.GridPopup;
import unnamed.SessionLoginListener;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.TradingAccountDispatcher;
import unnamed.TradingAccountService;
import unnamed.TradingSessionListener;
import unnamed.TradingLogin;
import unnamed.TradingNoticeHelper;
import unnamed.TradingOrderUtils;
import unnamed.TradingSessionManager;
import unnamed.AccountTradingSession;

public class AccountSpinner extends HoloSpinnerItem {
    public final Activity activity;
    public final BaseTradingSession tradingService;
    public final AccountSelectionListener listener;
    /**
     * new Handler() binds to the Looper of the constructing thread, so every posted callback below
     * runs on that thread.
     */
    public final Handler handler;
    /**
     * Targets of the dispatch methods, called in the order added; nothing in this class removes
     * entries.
     */
    public final List eventListeners;
    public final List loginListeners;
    /**
     * Built once and reused by refreshSubscription and updateCurrentAccount, so every registration
     * with the session manager gets the same instances.
     */
    public final SessionLoginListener loginListener;
    public final TradingSessionListener eventListener;
    public final TradingAccountDispatcher.AccountStateListener connectionListener;
    public final Executor executor;
    public final Comparator accountComparator;
    /**
     * Pair kept by refreshSubscription; updateCurrentAccount reads it as the previous state and
     * then clears it.
     */
    public EndpointPair subscription;

    /**
     * Non-null only while a popup is open: set by showPopupMenu and cleared by its dismiss
     * listener, which lets refreshIfSelected close it.
     */
    public GridPopup popupMenu;

    public AccountSpinner(final Activity activity, BaseTradingSession tradingService, Executor executor, ChartStyle style, AccountSelectionListener listener) {
        super(activity);
        this.activity = activity;
        this.tradingService = tradingService;
        this.executor = executor;
        this.listener = listener;
        this.handler = new Handler();
        this.eventListeners = new ArrayList();
        this.loginListeners = new ArrayList();
        this.loginListener = createLoginListener();
        this.eventListener = createEventListener();
        this.connectionListener = createInstrumentListener();

        setLines(1);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(style.isDark() ? ResourceIds2.spinnerBackgroundDark : ResourceIds2.spinnerBackgroundLight);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // Casts both arguments, so it only sorts lists of VeldeFenTradingAccount, ordered by
        // display name with case ignored.
        accountComparator = new Comparator() {

            @Override
            public int compare(Object accOne, Object accTwo) {
                String valueOne = formatAccount((VeldeFenTradingAccount) accOne);
                String valueTwo = formatAccount((VeldeFenTradingAccount) accTwo);
                return valueOne.compareToIgnoreCase(valueTwo);
            }
        };

        // With accounts present, showAccount(null, false) shows the select-account prompt without
        // notifying the listener.
        if (!tradingService.getTradingClientOf().getAccountProvider().hasAccounts()) {
            setText(getStringRes(StringRes.noAccounts));
        } else {
            showAccount(null, false);
        }
    }

    /**
     * Single source of the shown account text and also the comparator's sort key, so popup order
     * matches what the user reads.
     */
    public final String formatAccount(VeldeFenTradingAccount account) {
        return TradingOrderUtils.getAccountDisplayName(account, " ");
    }

    /**
     * Session listener given to the session manager. All callbacks except onOrdersUpdate and
     * onInstrumentInfo are posted to the handler, so listeners get them later on the handler's
     * thread; those two fan out at once on the delivering thread.
     */
    public final TradingSessionListener createEventListener() {
        return new TradingSessionListener() {



            @Override
            public void onOrdersUpdate(AccountTradingSession session, List trades) {
                dispatchBalances(session, trades);
            }

            @Override
            public void onPositionEvent(AccountTradingSession session, PositionEvent event) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, event) {

                    @Override
                    public void execute(Object session, Object event) {
                        dispatchPositionEvent((AccountTradingSession) session, (PositionEvent) event);
                    }
                };
                handler.post(r);
            }

            @Override
            public void onMessage(AccountTradingSession session, List messageList, String type) {
                // Message contents and type are ignored; a message only refreshes the text to the
                // session account's display name.
                ArgsRunnable r = new ArgsRunnable(session, messageList, type) {
                    @Override
                    public void invoke(Object session, Object messageList, Object type) {
                        VeldeFenTradingAccount account = ((AccountTradingSession) session).getAccount();
                        setText(formatAccount(account));
                    }
                };
                handler.post(r);
            }

            @Override
            public void onPositionsUpdate(AccountTradingSession session, List positions) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, positions) {

                    @Override
                    public void execute(Object session, Object positions) {
                        dispatchHoldings((AccountTradingSession) session, (List) positions);
                    }

                };
                handler.post(r);
            }

            @Override
            public void onOrderEvent(AccountTradingSession session, OrderEvent event) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, event) {

                    @Override
                    public void execute(Object session, Object event) {
                        dispatchOrderEvent((AccountTradingSession) session, (OrderEvent) event);
                    }

                };
                handler.post(r);
            }

            @Override
            public void onInstrumentInfo(AccountTradingSession session, InstrumentInformation instrumentInfo) {
                dispatchInstrumentInfo(session, instrumentInfo);
            }

            @Override
            public void onTradesUpdate(AccountTradingSession session, List trades) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, trades) {

                    @Override
                    public void execute(Object session, Object trades) {
                        dispatchOrdersLoaded((AccountTradingSession) session, (List) trades);
                    }

                };
                handler.post(r);
            }

            @Override
            public void onAccountUpdate(AccountTradingSession session, AccountData data) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, data) {

                    @Override
                    public void execute(Object session, Object accountData) {
                        dispatchAccountUpdated((AccountTradingSession) session, (AccountData) accountData);
                    }
                };
                handler.post(r);
            }

            @Override
            public void onHistoryUpdate(AccountTradingSession session, List trades) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, trades) {

                    @Override
                    public void execute(Object session, Object positions) {
                        dispatchPositionsLoaded((AccountTradingSession) session, (List) positions);
                    }

                };
                handler.post(r);
            }

        };
    }

    /**
     * Refreshes account statistics unless the active session already belongs to the same account
     * and is CONNECTING, CONNECTED or AUTHENTICATED. Example: an active session for this account
     * in CONNECTING changes nothing, while no session, a different account, or the same account in
     * DISCONNECTED calls refreshAccountStatistics with the selected flag. The activity must be a
     * BaseActivity.
     */
    public final void openAccountLoginIfNeeded(VeldeFenTradingAccount entry, boolean selected) {
        AccountTradingSession oldEntry = getCurrentPosition();
        LoginState loginState = (oldEntry == null) ? null : oldEntry.getLoginState();
        if (oldEntry == null || !oldEntry.getAccount().isSameAccount(entry) || (LoginState.CONNECTED != loginState && LoginState.CONNECTING != loginState && LoginState.AUTHENTICATED != loginState)) {
            TradingOrderUtils.refreshAccountStatistics((BaseActivity) activity, entry, selected);
        }
    }

    /**
     * The view's context must be an Activity; the listener is handed to the TradingLogin, which
     * uses the service's settings and the shared executor.
     */
    public final void connectAccount(VeldeFenTradingAccount selected, TradingLogin.TradingLoginListener listener) {
        TradingLogin login = new TradingLogin((Activity) getContext(), tradingService.getSettings(), executor, selected, listener);
        login.login();
    }

    /**
     * Every dispatch method loops by index and re-reads the size on each pass, so a listener added
     * during dispatch is called as well.
     */
    public final void dispatchAccountUpdated(AccountTradingSession session, AccountData accountData) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onAccountUpdate(session, accountData);
        }
    }

    public AccountTradingSession getCurrentPosition() {
        return tradingService.getTradingClientOf().getCore().getActiveSession();
    }

    public VeldeFenTradingAccount getCurrentAccount() {
        return tradingService.getTradingClientOf().getCore().getActiveAccount();
    }

    /**
     * Forwards posted trade updates to listeners as onTradesUpdate.
     */
    public final void dispatchOrdersLoaded(AccountTradingSession session, List trades) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onTradesUpdate(session, trades);
        }
    }

    /**
     * Reached from onHistoryUpdate, whose list is forwarded unchanged as onHistoryUpdate.
     */
    public final void dispatchPositionsLoaded(AccountTradingSession session, List positions) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onHistoryUpdate(session, positions);
        }
    }

    public final void dispatchLogin(AccountTradingSession session, LoginEvent event) {
        for (int i = 0; i < loginListeners.size(); i++) {
            SessionLoginListener sessionLoginListener = (SessionLoginListener) loginListeners.get(i);
            sessionLoginListener.onLogin(session, event);
        }
    }

    public final void dispatchHoldings(AccountTradingSession session, List positions) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onPositionsUpdate(session, positions);
        }
    }

    public final void dispatchOrderEvent(AccountTradingSession session, OrderEvent event) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onOrderEvent(session, event);
        }
    }

    public final void dispatchPositionEvent(AccountTradingSession session, PositionEvent event) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onPositionEvent(session, event);
        }
    }

    public final void dispatchInstrumentInfo(AccountTradingSession session, InstrumentInformation information) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onInstrumentInfo(session, information);
        }
    }

    /**
     * Reached directly, not posted, from onOrdersUpdate, and forwards the list as onOrdersUpdate.
     */
    public final void dispatchBalances(AccountTradingSession session, List balances) {
        for (int i = 0; i < eventListeners.size(); i++) {
            TradingSessionListener eventListener2 = (TradingSessionListener) eventListeners.get(i);
            eventListener2.onOrdersUpdate(session, balances);
        }
    }

    public final String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Live accounts need a login first unless the app is a WhiteLabelApplication. If the clock
     * already marks the account locked, or a notice is required, the login starts at once.
     * Otherwise a disclaimer dialog gets an AccountConnectRunnable, which locks the account and
     * logs in when run. Every other account goes straight to openAccountLoginIfNeeded, which is
     * also where each successful login ends.
     */
    public void selectAccount(final VeldeFenTradingAccount entry, final boolean selected) {
        if (entry.isLiveAccount() && !(activity.getApplication() instanceof WhiteLabelApplication)) {
            if (tradingService.getClock().isLocked(entry) || TradingNoticeHelper.isNoticeRequired(getContext())) {
                connectAccount(entry, new TradingLogin.TradingLoginListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onLoggedIn(VeldeFenTradingAccount account) {
                        openAccountLoginIfNeeded(entry, selected);
                    }
                });
            } else {
                new DisclaimerDialogBuilder((Activity) getContext()).createDialog(new AccountConnectRunnable(this, entry, selected), null).show();
            }
        } else {
            openAccountLoginIfNeeded(entry, selected);
        }
    }

    /**
     * Registers the three listeners and keeps the returned pair for updateCurrentAccount to
     * compare against.
     */
    public void refreshSubscription() {
        subscription = tradingService.getTradingClientOf().getCore().connectWithHandlers(connectionListener, eventListener, loginListener);
    }

    /**
     * Elements must be AccountTradingSession. If any has the active session's account, the open
     * popup is closed and showAccount(null, true) resets the text and notifies
     * onAccountChanged(null). The loop stops at the first match, and nothing happens without an
     * active session.
     */
    public final void refreshIfSelected(List accounts) {
        AccountTradingSession currentSession = getCurrentPosition();
        if (currentSession != null) {
            for (int i = 0; i < accounts.size(); i++) {
                AccountTradingSession selected = (AccountTradingSession) accounts.get(i);
                if (currentSession.getAccount().isSameAccount(selected.getAccount())) {
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                    showAccount(null, true);
                    break;
                }
            }
        }
    }

    /**
     * Re-registers the listeners on the executor and syncs the text with the result. In the pair,
     * the first element is the active session; the second supplies an account to show when none is
     * active.
     */
    public void updateCurrentAccount() {
        EndpointPair pair = tradingService.getTradingClientOf().getCore().connectOnExecutor(executor, connectionListener, eventListener, loginListener);
        if (pair == null) {
            return;
        }
        AccountTradingSession currentEntry = pair.getFirst();
        // fromAccount is only set when the previous pair had no active session but did have a
        // second one.
        AccountTradingSession previousEntry = subscription == null ? null : subscription.getFirst();
        VeldeFenTradingAccount fromAccount = null;
        if (previousEntry == null && subscription != null && subscription.getSecond() != null) {
            fromAccount = subscription.getSecond().getAccount();
        }
        // Cleared before any branch runs, so a later call sees no previous entry unless
        // refreshSubscription runs in between.
        subscription = null;
        if (currentEntry == null) {
            VeldeFenTradingAccount account = null;
            if (pair.getSecond() != null) {
                account = pair.getSecond().getAccount();
                // The fallback account only counts while the client still finds an account with
                // the same provider id and trading username; otherwise the first account session
                // is used.
                VeldeFenTradingAccount same = tradingService.getTradingClientOf().findAccount(account.getProviderId(), account.getTradingUsername());
                if (same == null) {
                    account = null;
                }
            }
            if (account == null) {
                // getFirstAccountSession takes accountComparator, so the first account by display
                // name wins. With none, showAccount(null, true) shows a prompt and notifies
                // onAccountChanged(null).
                AccountTradingSession data = tradingService.getTradingClientOf().getFirstAccountSession(accountComparator);
                if (data != null) {
                    showAccount(data.getAccount(), true);
                } else {
                    showAccount(null, true);
                }
            } else {
                // A reference comparison: the listener is notified unless the previous fallback
                // account is the very same object.
                if (fromAccount == null || fromAccount != account) {
                    showAccount(account, true);
                }
            }
        } else {
            // A logged-in session that differs by reference from the previous one is first
            // reported displayed with the not-connected prefix. showPositionText then replaces the
            // text with the plain name and reports it applied. For the same session only the text
            // is refreshed, with no listener call.
            if (currentEntry.isLoggedIn()) {
                if (previousEntry == null || previousEntry != currentEntry) {
                    showPosition(currentEntry);
                    showPositionText(currentEntry, false);
                } else {
                    String accountDisplay = formatAccount(currentEntry.getAccount());
                    setText(accountDisplay);
                }
            } else {
                showPosition(currentEntry);
            }
        }
    }

    /**
     * Text is the not-connected prefix, a space, then the name: prefix P and name N give "P N".
     */
    public final void showPosition(AccountTradingSession currentEntry) {
        String accountDisplay = formatAccount(currentEntry.getAccount());
        String body = getStringRes(StringRes.notConnectedPrefix);
        setText(body + " " + accountDisplay);
        listener.onEntryDisplayed(currentEntry, false);
    }

    /**
     * Sets the text from the repository. An empty list shows the no-accounts prompt. A null
     * account, or one the list does not contain by equals, shows the select-account prompt.
     * Otherwise the display name is shown. When selected is true, onAccountChanged gets the
     * account actually shown, which is null in both prompt cases.
     */
    public final void showAccount(VeldeFenTradingAccount account, boolean selected) {
        AccountRepository provider = tradingService.getTradingClientOf().getAccountProvider();
        List accounts = provider.getAllAccounts();
        VeldeFenTradingAccount result;
        if (accounts.size() == 0) {
            setText(getStringRes(StringRes.noAccounts));
            result = null;
        } else {
            if (account == null || accounts.indexOf(account) == -1) {
                setText(getStringRes(StringRes.selectAccount));
                result = null;
            } else {
                setText(formatAccount(account));
                result = account;
            }
        }
        if (selected) {
            listener.onAccountChanged(result);
        }
    }

    /**
     * Shows the plain name and reports the session applied with the given flag; each caller in
     * this class passes false.
     */
    public final void showPositionText(AccountTradingSession currentEntry, boolean activated) {
        String accountDisplay = formatAccount(currentEntry.getAccount());
        setText(accountDisplay);
        listener.onEntryApplied(currentEntry, activated);
    }

    /**
     * Builds the menu items, opens the popup anchored at v, then schedules an account download
     * whose result AccountListCallback compares against the account count taken here.
     */
    public final void showPopupMenu(final View v) {
        List items = new ArrayList();
        TradingAccountService tradingService = this.tradingService.getTradingClientOf();
        AccountRepository provider = tradingService.getAccountProvider();
        TradingSessionManager manager = tradingService.getCore();
        List accounts = provider.getAllAccounts();
        if (accounts.size() > 1) {
            Collections.sort(accounts, accountComparator);
        }
        for (int i = 0; i < accounts.size(); i++) {
            final VeldeFenTradingAccount account = (VeldeFenTradingAccount) accounts.get(i);
            boolean isConnected = manager.hasValidSession(account);
            String providerName = formatAccount(account);
            List providers = tradingService.getOrders(account);
            // With several AccountData entries, each item gets a clone set to connect that
            // sub-account. An item is marked connected only if the account has a valid session and
            // the account's current AccountData id equals its id. Example: sub-accounts A and B,
            // current id B, valid session: A unconnected, B connected.
            if (providers != null && providers.size() > 1) {
                for (Iterator iterator = providers.iterator(); iterator.hasNext(); ) {
                    AccountData data = (AccountData) iterator.next();
                    VeldeFenTradingAccount clone = account.clone();
                    String accountId = data.getAccountId();
                    clone.setAccountToConnect(accountId);
                    String title = formatAccount(clone);
                    AccountData infoD = tradingService.getAccountInfo(account);
                    String userEntryId = infoD.getAccountId();
                    boolean isEntryConnected = isConnected && userEntryId != null && userEntryId.equals(accountId);
                    AbstractClickAction item = createAccountItem(title, isEntryConnected, clone);
                    items.add(item);
                }
            } else {
                // A missing or single-entry list gives one item, marked connected when the manager
                // has a valid session for the account.
                AbstractClickAction item = createAccountItem(providerName, isConnected, account);
                items.add(item);
            }
        }
        popupMenu = new GridPopup(v.getContext(), v);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupMenu = null;
            }
        });
        popupMenu.setPortraitItems(items, 0);
        if (!items.isEmpty()) {
            popupMenu.hide();
        }
        // Count before the download; AccountsLoadTask compares it with the count afterwards to
        // spot added or removed accounts.
        final int count = tradingService.getAccountProvider().getAllAccounts().size();
        AccountListCallback callback = new AccountListCallback(this, count);
        // Download failures are only printed; the popup that is already open stays as it is.
        try {
            tradingService.scheduleAccountDownload(callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Typeface getTypeface() {
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            return AbstractBaseApplication.getRegularTypeface();
        }
        return super.getTypeface();
    }

    /**
     * dispatchLogin calls these in the order added, and a listener added twice is called twice.
     */
    public void addLoginListener(SessionLoginListener loginLis) {
        loginListeners.add(loginLis);
    }

    public void addEventListener(TradingSessionListener events) {
        eventListeners.add(events);
    }

    /**
     * Posts each login event so dispatchLogin runs on the handler's thread.
     */
    public final SessionLoginListener createLoginListener() {
        return new SessionLoginListener() {
            @Override
            public void onLogin(AccountTradingSession session, LoginEvent event) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(session, event) {

                    @Override
                    public void execute(Object session, Object event) {
                        dispatchLogin((AccountTradingSession) session, (LoginEvent) event);
                    }

                };
                handler.post(r);
            }
        };
    }

    /**
     * The item's action maps the picked account, possibly a sub-account clone, back to the
     * client's own account by provider id and trading username. It copies the sub-account id onto
     * that account, then either switches sub-account or starts selection.
     */
    public final AbstractClickAction createAccountItem(final String title, final boolean isEntryConnected, final VeldeFenTradingAccount account) {
        return new AbstractClickAction(title, isEntryConnected, account) {

            @Override
            public void performAction(Object object) {
                VeldeFenTradingAccount clone = (VeldeFenTradingAccount) object;
                connectSelected(clone);
            }

            public void connectSelected(VeldeFenTradingAccount account) {
                final VeldeFenTradingAccount matched = tradingService.getTradingClientOf().findAccount(account.getProviderId(), account.getTradingUsername());
                String accId = account.getAccountToConnect();
                matched.setAccountToConnect(accId);

                final TradingAccountService service = tradingService.getTradingClientOf();
                LoginState loginState = service.getLoginState(matched);
                // Any state other than DISCONNECTED must already have a session. The sub-account
                // switch runs on the service's executor and is skipped when no id is set, while
                // the text updates at once on this thread.
                if (loginState != LoginState.DISCONNECTED) {
                    if (tradingService.getTradingClientOf().getAccountSession(matched) == null) {
                        throw new NullPointerException("Trading Entry must never be null at this point");
                    }
                    tradingService.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils3.isBlank(matched.getAccountToConnect())) {
                                service.selectAccount(matched, matched.getAccountToConnect());
                            }
                        }
                    });
                    AccountSpinner.this.setText(formatAccount(matched));
                } else {
                    // A disconnected account goes through selectAccount, which may show the
                    // disclaimer or start a login first.
                    AccountSpinner.this.selectAccount(matched, true);
                }
            }


        };
    }

    /**
     * Reacts to selection changes and always posts to the handler. Selection shows the plain name
     * and reports the session applied; deselection shows the not-connected text and reports it
     * displayed. A change or switch sets the text through showAccount and notifies
     * onAccountChanged; the disconnected session is not used.
     */
    public final TradingAccountDispatcher.AccountStateListener createInstrumentListener() {
        return new TradingAccountDispatcher.AccountStateListener() {
            @Override
            public void onAccountSelected(AccountTradingSession session) {
                ArgRunnable r = new ArgRunnable(session) {

                    @Override
                    public void handleArgument(Object session) {
                        showPositionText((AccountTradingSession) session, false);
                    }
                };

                handler.post(r);
            }

            @Override
            public void onAccountDeselected(AccountTradingSession selected) {
                ArgRunnable r = new ArgRunnable(selected) {

                    @Override
                    public void handleArgument(Object deselected) {
                        showPosition((AccountTradingSession) deselected);
                    }
                };

                handler.post(r);
            }

            @Override
            public void onAccountChanged(VeldeFenTradingAccount entry, AccountTradingSession disconnected) {
                BinaryTaskRunnable r = new BinaryTaskRunnable(entry, disconnected) {

                    @Override
                    public void execute(Object entry, Object disconnected) {
                        showAccount((VeldeFenTradingAccount) entry, true);
                    }
                };
                handler.post(r);
            }

            @Override
            public void onAccountSwitched(AccountTradingSession selected, AccountTradingSession disconnected) {
                ArgRunnable r = new ArgRunnable(selected) {

                    @Override
                    public void handleArgument(Object entry) {
                        VeldeFenTradingAccount account = ((AccountTradingSession) entry).getAccount();
                        showAccount(account, true);
                    }
                };
                handler.post(r);
            }
        };
    }

    /**
     * Owner callbacks: onEntryDisplayed comes from showPosition and onEntryApplied from
     * showPositionText. onAccountChanged comes from showAccount when selected is true, possibly
     * with null.
     */
    public interface AccountSelectionListener {

        void onEntryDisplayed(AccountTradingSession oldEntry, boolean fromUser);

        void onEntryApplied(AccountTradingSession oldEntry, boolean closeEditor);

        void onAccountChanged(VeldeFenTradingAccount entry);
    }

}
