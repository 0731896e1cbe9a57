/*
 * Runs on the spinner's handler after an account download. It first resets the spinner if the
 * active account appears among the downloaded sessions. When the repository's account count then
 * differs from the count taken before the download, it resets the accounts tab; if there were no
 * accounts before, it also shows the select-account prompt.
 */
package com.veldefen.ui.trading;

import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.account.AccountsFragment;

import java.util.List;

import unnamed.AccountRepository;
import unnamed.ArgRunnable;
import unnamed.StringRes;

public class AccountsLoadTask extends ArgRunnable {
    public final AccountListCallback callback;

    public AccountsLoadTask(AccountListCallback callback, List accounts) {
        super(accounts);
        this.callback = callback;
    }

    @Override
    public void handleArgument(Object accounts) {
        AccountSpinner spinner = callback.spinner;
        spinner.refreshIfSelected((List) accounts);

        AccountRepository provider = spinner.tradingService.getTradingClientOf().getAccountProvider();
        List all = provider.getAllAccounts();
        int newSize = all.size();
        if (newSize != callback.initialCount) {
            AccountsFragment.resetLastTabIfNoAccounts((BaseActivity) spinner.getContext());
            if (callback.initialCount == 0) {
                // the list was empty before, so the spinner text is updated
                spinner.setText(spinner.getContext().getString(StringRes.selectAccount));
            }
        }
    }
}
