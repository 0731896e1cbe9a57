/*
 * Keeps one login listener per trading account and registers or removes all of them with the
 * session's core in batches. Callers first create listeners with getOrCreateListener, then push
 * them with dispatchLoginListeners, and later remove them with flushLoginListeners, which also
 * empties the map. The async variants run these batches on a given executor and log any exception.
 * Every access to the map synchronizes on the map itself, so batch work on executor threads never
 * interleaves with listener creation. Any login event on any registered account posts the shared
 * callback to the given handler.
 */
package com.veldefen.ui.trading.account;

import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.notification.ClientNotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.AndroidLogger;
import unnamed.ClientNotificationListener;
import unnamed.LoginEventListener;
import unnamed.StoppableWorker;
import unnamed.Startable;
import unnamed.TradingAccountService;
import unnamed.TradingSessionManager;

public class LoginListenerRegistry {
    public final Handler handler;
    public final Runnable loginCallback;
    /**
     * Map keys are accounts, so only one listener exists per account as long as equal accounts
     * compare equal.
     */
    public final Map<VeldeFenTradingAccount, LoginListener> listeners;
    public final TradingAccountService session;
    public final FragmentManager fragmentManager;

    public LoginListenerRegistry(TradingAccountService tradingSession, Handler handler, Runnable callback, FragmentManager fragmentManager) {
        this.session = tradingSession;
        this.handler = handler;
        this.loginCallback = callback;
        listeners = new HashMap<>();
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns a new listener only when the account had none, and otherwise returns null without
     * touching the existing entry.
     */
    public LoginListener getOrCreateListener(VeldeFenTradingAccount account) {
        LoginListener listener = null;
        synchronized (listeners) {
            if (!listeners.containsKey(account)) {
                listener = new LoginListener(account);
                listeners.put(account, listener);
            }
        }
        return listener;
    }

    /**
     * Runs flushLoginListeners on the executor; a failure is logged under the "AndroidMobile" tag
     * and is not rethrown.
     */
    public void removeLoginListenersAsync(Executor executor) {
        executor.execute(new StoppableWorker() {
            @Override
            public void execute2() {
                try {
                    flushLoginListeners(this);
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while removing the login listeners.", e);
                }
            }
        });
    }

    /**
     * For each entry, calls unregisterListener and then setTradeListener with the same account and
     * listener. A failure on one account is logged and the loop moves on to the next. The map is
     * cleared afterwards even if some calls failed.
     */
    public final void flushLoginListeners(Startable context) {
        TradingSessionManager core = session.getCore();
        synchronized (listeners) {
            for (Map.Entry<VeldeFenTradingAccount, LoginListener> entry : listeners.entrySet()) {
                try {
                    core.unregisterListener(entry.getKey(), entry.getValue());
                    core.setTradeListener(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while sending the login listener for trading account '" + entry.getKey().getProviderName() + "'.", e);
                }
            }
            listeners.clear();
        }
    }

    /**
     * Runs dispatchLoginListeners on the executor, logging and swallowing any exception.
     */
    public void sendLoginListenersAsync(Executor executor) {
        executor.execute(new StoppableWorker() {
            @Override
            public void execute2() {
                try {
                    dispatchLoginListeners(this);
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while sending the login listeners.", e);
                }
            }
        });
    }

    /**
     * Registers each pair and attaches it as a handler, catching errors per account. The map is
     * not cleared, so a second dispatch registers every pair with the core again.
     */
    public final void dispatchLoginListeners(Startable context) {
        TradingSessionManager core = session.getCore();
        synchronized (listeners) {
            for (Map.Entry<VeldeFenTradingAccount, LoginListener> entry : listeners.entrySet()) {
                try {
                    core.registerListener(entry.getKey(), entry.getValue());
                    core.attachHandler(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while sending the login listener for trading account '" + entry.getKey().getProviderName() + "'.", e);
                }
            }
        }
    }

    public class LoginListener implements LoginEventListener, ClientNotificationListener {
        public VeldeFenTradingAccount account;

        public LoginListener(VeldeFenTradingAccount account) {
            this.account = account;
        }

        @Override // unnamed.LoginEventListener
        public void onLoginEvent(LoginEvent loginEvent) {
            // With a null callback, login events are dropped. Otherwise the callback runs on the
            // handler's thread, not on the thread that delivered the event.
            if (loginCallback != null) {
                handler.post(loginCallback);
            }
        }

        @Override // unnamed.ClientNotificationListener
        public void onMessage(ClientNotificationMessage clientNotificationMessage) {
        }
    }
}
