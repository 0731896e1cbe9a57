package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.account.AccountDetailsActivity;
import com.veldefen.ui.trading.account.AccountsListActivity;

import java.util.List;

/**
 * The trading accounts of the current session. With an account given (the account of the menu's
 * quote), its details open directly; otherwise the user picks one of the accounts from a list, or,
 * without any account, lands on the account list where accounts are added.
 */
public class AccountDialog implements View.OnClickListener {
    public final Activity activity;
    public final Quote2 quote;
    public final VeldeFenTradingAccount account;

    public AccountDialog(Activity activity, Quote2 quote, VeldeFenTradingAccount account) {
        this.activity = activity;
        this.quote = quote;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        show();
    }

    public void show() {
        if (account != null) {
            openDetails(account);
            return;
        }
        final List accounts = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession()
                .getTradingClientOf().getAccountProvider().getAllAccounts();
        if (accounts == null || accounts.isEmpty()) {
            activity.startActivity(new Intent(activity, AccountsListActivity.class));
            return;
        }
        CharSequence[] names = new CharSequence[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            VeldeFenTradingAccount a = (VeldeFenTradingAccount) accounts.get(i);
            names[i] = a.getTradingUsername();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                ThemedAlertDialog.getThemeResId()));
        builder.setTitle(StringRes.menu_trading_accounts);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openDetails((VeldeFenTradingAccount) accounts.get(which));
            }
        });
        builder.setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public final void openDetails(VeldeFenTradingAccount tradingAccount) {
        Intent intent = new Intent(activity, AccountDetailsActivity.class);
        intent.putExtra("account_trading_provider_id", tradingAccount.getProviderId());
        intent.putExtra("account_trading_user_name", tradingAccount.getTradingUsername());
        activity.startActivity(intent);
    }
}
