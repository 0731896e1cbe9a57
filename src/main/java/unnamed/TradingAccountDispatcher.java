/*
 * Holds the active and the selected trading session under one lock. Session events fan out to
 * three listener lists, each guarded by its own monitor. Session callbacks are forwarded only when
 * their source is the current active session. A login that reaches CONNECTED on any other session
 * starts a TradingAccountLoginTask on the app executor. setActiveAccount, deactivateAccount,
 * activateAccount and notifyDisconnected update the two references inside the lock, then notify
 * state listeners outside it, newest listener first. register and unregister change the lists and
 * return a snapshot of both sessions.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatches account events to listeners.
 * It also handles session change notifications and carries the active account.
 */
public final class TradingAccountDispatcher implements SessionLoginListener, TradingSessionListener {
    /**
     * Passed to every TradingAccountLoginTask that onLogin starts.
     */
    public final TradingSessionManager session;
    /**
     * Each list is its own monitor: adds, removes and dispatch loops all synchronise on the list
     * itself, not on lock.
     */
    public final List<AccountStateListener> stateListeners;
    public final List<TradingSessionListener> orderListeners;
    public final List<SessionLoginListener> eventListeners;
    public final AppEnvironment appEnvironment;

    /**
     * activeAccount decides whose events pass through; getTradingAccount reads selectedAccount.
     * The two are changed separately, and either may be null.
     */
    public AccountTradingSession activeAccount;
    public AccountTradingSession selectedAccount;
    /**
     * Guards only activeAccount and selectedAccount. The state-change methods release it before
     * calling listeners.
     */
    public final Object lock;

    public TradingAccountDispatcher(final AppEnvironment appEnvironment, final TradingSessionManager session) {
        this.session = session;
        this.appEnvironment = appEnvironment;
        stateListeners = new ArrayList<>();
        orderListeners = new ArrayList<>();
        eventListeners = new ArrayList<>();
        lock = new Object();
    }

    /**
     * Sessions are compared by identity with the active session; events from any other session are
     * dropped. Listeners run while the list monitor is held, so concurrent add or remove calls
     * wait. Every forwarding method below follows this pattern.
     */
    @Override
    public void onAccountUpdate(AccountTradingSession source, AccountData data) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onAccountUpdate(source, data);
                }
            }
        }
    }

    @Override
    public void onOrdersUpdate(AccountTradingSession source, List orders) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onOrdersUpdate(source, orders);
                }
            }
        }
    }

    @Override
    public void onPositionEvent(AccountTradingSession source, PositionEvent event) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onPositionEvent(source, event);
                }
            }
        }
    }

    @Override
    public void onMessage(AccountTradingSession source, List message, String userId) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onMessage(source, message, userId);
                }
            }
        }
    }

    @Override
    public synchronized void onLogin(AccountTradingSession source, LoginEvent event) {
        if(source == getActiveAccount()) {
            final LoginError loginError = event.getLoginError();
            // On too many connections the active session is cleared and state listeners are told
            // first. The login listeners still receive the event afterwards.
            if(LoginError.LOGGED_OFF_TOO_MANY_CONNECTIONS == loginError) {
                notifyDisconnected();
            }
            synchronized (eventListeners) {
                for (int i = 0; i < eventListeners.size(); i++) {
                    eventListeners.get(i).onLogin(source, event);
                }
            }
        } else if(LoginState.CONNECTED == event.getLoginState()) {
            final TradingAccountLoginTask accountLoginTask = new TradingAccountLoginTask(session,
                    source.getAccount(),
                    null,
                    false,
                    null,
                    null);
            (accountLoginTask).start(appEnvironment.getExecutor());
        }
    }

    @Override
    public void onOrderEvent(AccountTradingSession source, OrderEvent event) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onOrderEvent(source, event);
                }
            }
        }
    }

    @Override
    public void onTradesUpdate(AccountTradingSession source, List trades) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onTradesUpdate(source, trades);
                }
            }
        }
    }

    @Override
    public void onPositionsUpdate(AccountTradingSession source, List positions) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onPositionsUpdate(source, positions);
                }
            }
        }
    }

    @Override
    public void onHistoryUpdate(AccountTradingSession source, List historyList) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onHistoryUpdate(source, historyList);
                }
            }
        }
    }

    @Override
    public void onInstrumentInfo(AccountTradingSession source, InstrumentInformation information) {
        if(source == getActiveAccount()) {
            synchronized (orderListeners) {
                for (int i = 0; i < orderListeners.size(); i++) {
                    orderListeners.get(i).onInstrumentInfo(source, information);
                }
            }
        }
    }

    public void addOrderListener(TradingSessionListener orderListener) {
        synchronized (orderListeners) {
            orderListeners.add(orderListener);
        }
    }

    /**
     * Sets the session as active. Does not select the account.
     * @param tradingAccount Account to be set as active.
     * @return The previous active account.
     */
    public AccountTradingSession setActiveAccount(final AccountTradingSession tradingAccount){
        final AccountTradingSession previousAccount;
        final boolean changed;
        // The previous session is returned whether or not anything changed.
        synchronized (lock) {
            if(tradingAccount != activeAccount) {
                previousAccount = activeAccount;
                activeAccount = tradingAccount;
                changed = true;
            } else {
                previousAccount = activeAccount;
                changed = false;
            }
        }
        // State listeners hear onAccountDeselected, with the new session as argument, only when
        // the reference actually changed.
        if(changed) {
            synchronized (stateListeners) {
                // Iterating from the end means a listener that unregisters itself during the
                // callback does not make another listener be skipped; the list monitor is
                // reentrant for that thread.
                for (int i = stateListeners.size()-1; i >= 0; i--) {
                    stateListeners.get(i).onAccountDeselected(tradingAccount);
                }
            }
        }
        return previousAccount;
    }

    public void clearActiveAccount(final Startable lock,
                                   final AccountTradingSession session,
                                   final boolean clearSelection) {
        // Clears only when the given session is still the active one, so a stale call cannot wipe
        // out a newer session. No listener is notified.
        synchronized (this.lock) {
            if(this.activeAccount == session) {
                this.activeAccount = null;
                if(clearSelection) {
                    this.selectedAccount = null;
                }
            }
        }
    }

    /**
     * Removes the specified session from the "active" state.
     * The "selected" account will still be up to date.
     * If the selected account was null, it will now be the same as active account.
     * The new active account will be null.
     */
    public boolean deactivateAccount(AccountTradingSession session) {
        final boolean changed;
        final AccountTradingSession newActive;
        synchronized (lock) {
            // Example: active A and selected null leaves selected A, active null, and listeners
            // get onAccountChanged(A's account, A). With selected B, they get onAccountChanged(A's
            // account, B).
            if(session == activeAccount){
                if(selectedAccount == null) {
                    selectedAccount = activeAccount;
                }
                activeAccount = null;
                newActive = selectedAccount;
                changed = true;
            } else {
                newActive = null;
                changed = false;
            }
        }
        if(changed) {
            synchronized (stateListeners) {
                final VeldeFenTradingAccount newSelection = session.getAccount();
                for (int i = stateListeners.size()-1; i >= 0; i--) {
                    stateListeners.get(i).onAccountChanged(newSelection, newActive);
                }
            }
        }
        return changed;
    }

    public AccountTradingSession getActiveAccount() {
        synchronized (lock) {
            return activeAccount;
        }
    }

    public VeldeFenTradingAccount getTradingAccount() {
        synchronized (lock) {
            // Reports the selected session's account, not the active one, and null when nothing is
            // selected.
            final AccountTradingSession session = selectedAccount;
            return session == null ? null : session.getAccount();
        }
    }

    /**
     * Atomically sets selected account (update).
     * @param selectedAccount The selected account.
     */
    public void setSelectedAccount(AccountTradingSession selectedAccount) {
        synchronized (lock) {
            this.selectedAccount = selectedAccount;
        }
    }

    /**
     * Atomically updates selection and active (overwrites the selected account if active).
     * @param activeAccount Account to activate.
     * @return True if selection + activation was performed, false otherwise.
     */
    public boolean activateAccount(final AccountTradingSession activeAccount) {
        final boolean added;
        synchronized (lock) {
            // Succeeds only when the argument is already the active session, so setActiveAccount
            // has to come first. Example: active A, then activateAccount(A) sets selected to A and
            // calls onAccountSelected; activateAccount(B) returns false and changes nothing.
            if(activeAccount == this.activeAccount) {
                selectedAccount = this.activeAccount;
                added = true;
            } else {
                added = false;
            }
        }
        if(added) {
            synchronized (stateListeners) {
                for (int i = stateListeners.size()-1; i >= 0; i--) {
                    stateListeners.get(i).onAccountSelected(activeAccount);
                }
            }
        }

        return added;
    }

    public AccountTradingSession getSelectedAccount() {
        synchronized (lock) {
            return selectedAccount;
        }
    }
    /**
     * Register a new listener.
     * Note: State listeners are dispatched in reverse order of registration.
     * @param stateListener Account update listener
     * @param orderListener Order stack listener
     * @param loginListener Session state listener
     * @return Currently active and selected sessions (either may be null)
     */
    public EndpointPair register(AccountStateListener stateListener, TradingSessionListener orderListener, SessionLoginListener loginListener) {
        // Order and login listeners are optional and skipped when null.
        if(orderListener != null) {
            addOrderListener(orderListener);
        }
        if(loginListener != null) {
            synchronized (eventListeners) {
                eventListeners.add(loginListener);
            }
        }
        synchronized (stateListeners) {
            stateListeners.add(stateListener);
        }

        final EndpointPair pair;
        // Both sessions are read under one lock, so the pair comes from a single moment.
        synchronized (lock) {
            pair = new EndpointPair(activeAccount, selectedAccount);
        }
        return pair;
    }

    /**
     * Resolves whether the comparable account is being serviced by the active session.
     * @param comparable Resolve if the active session and comparable is the same account.
     * @return True if [active] comparable, false otherwise.
     */
    public boolean isActiveAccount(VeldeFenTradingAccount comparable) {
        synchronized (lock) {
            final AccountTradingSession activeSession = activeAccount;
            // Compares accounts through isSameAccount rather than by session identity.
            if(activeSession == null || !activeSession.getAccount().isSameAccount(comparable)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Notifies listeners about disconnection and clears the active account.
     */
    public final void notifyDisconnected() {
        final AccountTradingSession activeSession;
        final AccountTradingSession selectedSession;
        // The active session is cleared while the selected one is kept. Listeners get
        // onAccountSwitched with the old active session and the unchanged selection.
        synchronized (lock) {
            activeSession = activeAccount;
            selectedSession = selectedAccount;
            activeAccount = null;
        }
        synchronized (stateListeners) {
            for (int i = stateListeners.size()-1; i >= 0; i--) {
                stateListeners.get(i).onAccountSwitched(activeSession, selectedSession);
            }
        }
    }

    /**
     * Unregister listener. Listener has to be same as previously provided.
     * @param stateListener Account update listener
     * @param orderListener Order stack listener
     * @param loginListener Login listener
     * @return Currently active and selected sessions (either may be null)
     */
    public EndpointPair unregister(AccountStateListener stateListener, TradingSessionListener orderListener, SessionLoginListener loginListener) {
        // Each list removes its first entry equal to the given listener; absent listeners are
        // ignored.
        if(orderListener != null) {
            removeOrderListener(orderListener);
        }
        if(loginListener != null) {
            synchronized (eventListeners) {
                eventListeners.remove(loginListener);
            }
        }
        synchronized (stateListeners) {
            stateListeners.remove(stateListener);
        }
        final EndpointPair pair;
        synchronized (lock) {
            pair = new EndpointPair(activeAccount, selectedAccount);
        }
        return pair;
    }

    public void removeOrderListener(TradingSessionListener orderListener) {
        synchronized (orderListeners) {
            orderListeners.remove(orderListener);
        }
    }

    /**
     * Called from this class: onAccountSelected by activateAccount, onAccountDeselected by
     * setActiveAccount, onAccountChanged by deactivateAccount, onAccountSwitched by
     * notifyDisconnected and by a too-many-connections login.
     */
    public interface AccountStateListener {
        public void onAccountSelected(AccountTradingSession activeSession);
        public void onAccountDeselected(AccountTradingSession deactivatedSession);
        public void onAccountChanged(VeldeFenTradingAccount selectedAccount, AccountTradingSession activeSession);
        public void onAccountSwitched(AccountTradingSession previousSession, AccountTradingSession activeSession);
    }

}
