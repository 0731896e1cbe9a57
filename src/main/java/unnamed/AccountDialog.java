package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.AddTradeBoardTabActivity;
import com.veldefen.ui.trading.account.AccountDetailsActivity;

/**
 * Adds a trade board: asks for its name, then opens the add-tab screen (AddTradeBoardTabActivity) on the new board,
 * which places its tab and saves it. With a quote and its trading account (the full quote's menu), the board starts
 * with that quote; without them (the trade board's menu, the preferences' "Add tradeboard") it starts empty. The
 * trade-board counterpart of CreateQuoteListAction: the board and the quote travel as session handles.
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

    /** The full quote's "Account details" (with the quote's account): the account's details screen, as the Account tab opens it. */
    @Override
    public void onClick(View v) {
        if (account == null) {
            show();
            return;
        }
        activity.startActivity(new Intent(activity, AccountDetailsActivity.class)
                .putExtra("account_trading_user_name", account.getTradingUsername())
                .putExtra("account_trading_provider_id", account.getProviderId()));
    }

    public void show() {
        final InputDialog dialog = new InputDialog(activity) {
            @Override
            public boolean shouldDismiss(DialogInterface d, int which) {
                return which == BUTTON_NEGATIVE || isValidName(getValue().trim());
            }
        };
        dialog.setTitle(activity.getString(StringRes.uichart_prefsAddTradeboard));
        dialog.setHint(activity.getString(StringRes.tradeboards_enter_name));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // called once shouldDismiss has accepted the name
                addBoard(dialog.getValue().trim());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringRes.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /** A name must be given and must not name a tab already. */
    public final boolean isValidName(String name) {
        if (StringUtils3.isBlank(name)) {
            Toast.makeText(activity, StringRes.tradeboards_enter_name, Toast.LENGTH_LONG).show();
            return false;
        }
        if (getApp().getCurrentSession().getProviderRegistry().hasTabNamed(name)) {
            Toast.makeText(activity, StringRes.nameAlreadyExists, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public final void addBoard(String name) {
        AbstractBaseApplication app = getApp();
        BaseTradingSession session = app.getCurrentSession();
        WorkspaceModel appConfig = session.getAppConfig();
        AccountRecord board = WorkspaceModel.createOverlay(session.getProviderRegistry().uniqueTabName(name), name,
                appConfig.getDatePattern(), appConfig);
        Intent intent = new Intent(activity, AddTradeBoardTabActivity.class);
        intent.putExtra("workspace.id", session.setPendingWorkspace(board));
        if (quote != null) {
            intent.putExtra("quote.id", session.addHandle(quote));
        }
        if (account != null) {
            intent.putExtra("tradingProviderId", account.getProviderId());
            intent.putExtra("tradingProviderUsername", account.getTradingUsername());
        }
        app.setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false, false));
    }

    private AbstractBaseApplication getApp() {
        return (AbstractBaseApplication) activity.getApplication();
    }
}
