/*
 * Handles choices in the sub-account spinner built by AccountDetailFragment. The first callback is
 * ignored. A later choice made for a different account resets the whole fragment. A new
 * sub-account id for the same account is stored on the fragment's account and connected on the app
 * executor by ConnectSubaccountTask.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.veldefen.core.trading.VeldeFenTradingAccount;

final class SubaccountSelectListener implements AdapterView.OnItemSelectedListener {

    final AccountDetailFragment fragment;
    final VeldeFenTradingAccount account;
    final TradingAccountService service;
    // The spinner reports its initial selection once; that call is skipped.
    boolean ignoreNextSelection;

    SubaccountSelectListener(AccountDetailFragment fragment, VeldeFenTradingAccount account, TradingAccountService service) {
        this.fragment = fragment;
        this.account = account;
        this.service = service;
        ignoreNextSelection = true;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int pos, long id) {
        if (this.ignoreNextSelection) {
            this.ignoreNextSelection = false;
        } else if (account == null || !account.matchesAccount(fragment.account)) {
            Log.w("AccountDetailFragment", "!!! Attempt to select a subaccount belonging to another account !!!");

            fragment.detachListeners();
            fragment.loadData();
            fragment.refreshView();
        } else if (!((String) adapterView.getItemAtPosition(pos)).equals(fragment.account.getAccountToConnect())) {
            AccountTradingSession tm = service.getAccountSession(fragment.account);
            // The new id is set before the task runs, because ConnectSubaccountTask reads it from
            // the fragment's account.
            fragment.account.setAccountToConnect((String) adapterView.getItemAtPosition(pos));
            if (tm != null) {
                fragment.getApp().getExecutor().execute(new ConnectSubaccountTask(this));
            } else {
                // Should never arrive here
                throw new NullPointerException("Trading Entry must never be null at this point");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {

    }
}
