/*
 * Login listener for AccountConnectRunnable: cancelling does nothing, while a successful login
 * makes the spinner open the runnable's stored account with its connect flag, ignoring the account
 * passed in.
 */
package com.veldefen.ui.trading;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import unnamed.TradingLogin;

public class AccountConnectCallback implements TradingLogin.TradingLoginListener {
    public final AccountConnectRunnable runnable;

    public AccountConnectCallback(AccountConnectRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLoggedIn(VeldeFenTradingAccount entry) {
        runnable.spinner.openAccountLoginIfNeeded(runnable.account, runnable.connect);
    }
}
