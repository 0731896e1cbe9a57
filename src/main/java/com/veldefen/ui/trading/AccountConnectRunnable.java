/*
 * Deferred connection step that AccountSpinner.selectAccount hands to the disclaimer dialog.
 * Running it marks the account locked on the trading clock, then starts a login whose success
 * AccountConnectCallback handles.
 */
package com.veldefen.ui.trading;

import com.veldefen.core.trading.VeldeFenTradingAccount;

public class AccountConnectRunnable implements Runnable {

    public final AccountSpinner spinner;
    public final VeldeFenTradingAccount account;
    public final boolean connect;

    public AccountConnectRunnable(AccountSpinner spinner, VeldeFenTradingAccount account, boolean connect) {
        this.spinner = spinner;
        this.account = account;
        this.connect = connect;
    }

    @Override
    public void run() {
        spinner.tradingService.getClock().setLocked(account, true);
        spinner.connectAccount(account, new AccountConnectCallback(this));
    }

}
