/*
 * Receives the account list from a download scheduled by the popup and posts an AccountsLoadTask
 * to the spinner's handler. The task carries the account count taken when the download was
 * scheduled.
 */
package com.veldefen.ui.trading;

import java.util.List;

import unnamed.AccountRepository;

public class AccountListCallback implements AccountRepository.AccountsCallback {

    public final AccountSpinner spinner;
    public final int initialCount;

    public AccountListCallback(AccountSpinner spinner, int size) {
        this.spinner = spinner;
        this.initialCount = size;
    }

    @Override
    public void onAccounts(final List accounts) {
        AccountsLoadTask task = new AccountsLoadTask(this, accounts);
        spinner.handler.post(task);
    }
}
