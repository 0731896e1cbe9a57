/*
 * Describes a tab whose behaviour is chosen by an int type fixed at construction. createIntent
 * maps the type to the activity to open, isUnavailable decides from session data whether the tab
 * can be used, and getIconResId picks an icon. The key inherited from TabItem serves as the quote
 * list code extra for types 2 and 11 and as the lookup key in their availability checks. Types
 * without a branch get a null intent, are reported available, and use the superclass icon.
 */
package com.veldefen.tabs;

import android.content.Context;
import android.content.Intent;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.portfolio.ui.PortfolioListActivity;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.dashboard.DashBoardActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;
import com.veldefen.ui.nfta.analysis.GlobalAnalysisListActivity;
import com.veldefen.ui.trading.TradingProvidersAdministrationActivity;
import com.veldefen.ui.trading.TradingQuoteListActivity;
import com.veldefen.ui.trading.account.AccountDetailsActivity;
import com.veldefen.ui.trading.account.AccountsListActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.trading.tradeboard.TradeboardQuoteListActivity;
import com.veldefen.ui.tutorials.TutorialsActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.TabItem;

import java.util.List;

import unnamed.AppNavigation;
import unnamed.BaseTradingSession;

public class GeneralTabItem extends TabItem {

    private static final long serialVersionUID = 6610790393821840003L;

    /**
     * Every branch below tests this number, so a new type has to be added to each of the three
     * methods that should handle it.
     */
    private final int type;

    public GeneralTabItem(int type, String code, String title) {
        this(type, code, title, null);
    }

    /**
     * Stores parent in the inherited field and enables the tab at once.
     */
    public GeneralTabItem(int type, String code, String title, String parent) {
        super(title, code, false);
        this.parent = parent;
        this.type = type;
        setEnabled(true);
    }

    @Override
    public Intent createIntent(BaseTradingSession session, Context context) {
        if (type == 1) {
            return new Intent(context, TradingQuoteListActivity.class);
        }
        if (type == 2) {
            final Intent intent = new Intent(context, TradeboardQuoteListActivity.class);
            intent.putExtra("quoteListCode", getKey());
            return intent;
        }
        if (type == 4) {
            return new Intent(context, TradingPositionsActivity.class);
        }
        if (type == 6) {
            return new Intent(context, AccountsListActivity.class);
        }
        if (type == 5) {
            // Opens details for the first account in the provider's list, which relies on the list
            // being non-empty; isUnavailable reports types 4, 5 and 6 unavailable when that list
            // is null or empty.
            VeldeFenTradingAccount first = (VeldeFenTradingAccount) session.getTradingClientOf().getAccountProvider().getAllAccounts().get(0);
            final Intent intent = new Intent(context, AccountDetailsActivity.class);
            intent.putExtra("account_trading_user_name", first.getTradingUsername());
            intent.putExtra("account_trading_provider_id", first.getProviderId());
            return intent;
        }
        if (type == 7) {
            return new Intent(context, TradingProvidersAdministrationActivity.class);
        }
        if (type == 3) {
            final Intent intent = new Intent(context, TutorialsActivity.class);
            intent.putExtra("com.veldefen.tutorials.path", "root");
            return intent;
        }
        if (type == 13) {
            return new Intent(context, DashBoardActivity.class);
        }
        else if (type == 10) {
            return new Intent(context, GlobalAnalysisListActivity.class);
        }
        else if (type == 11) {
            final Intent intent = new Intent(context, PortfolioListActivity.class);
            intent.putExtra("quoteListCode", getKey());
            return intent;
        }
        else if (type == 12) {
            // Type 12 gets its activity class from the application of
            // AppNavigation.currentActivity rather than from the passed context.
            final Class activityClass =
                    ((BaseApplication) AppNavigation.currentActivity.getApplication()).getNewsActivityClass();
            return new Intent(context, activityClass);
        }
        else if (type == 15) {
            return new Intent(context, CeltickNewsListActivity.class);
        }
        // Types 8 and 9 have icons but no branch here, so like any unknown type they open nothing.
        return null;
    }

    @Override
    public boolean isUnavailable(BaseTradingSession session) {
        if (type == 2) {
            final String active = getKey();
            // A type 2 tab is unavailable when the app config has no drawing for its key;
            // otherwise none of the later checks apply to type 2 and it ends as available.
            if (session.getAppConfig().getDrawingByIndex(active) == null) {
                return true;
            }
        }
        if (type == 5 || type == 6 || type == 4) {
            final List accounts = session.getTradingClientOf().getAccountProvider().getAllAccounts();
            if (accounts == null || accounts.size() == 0) {
                return true;
            }
        }
        if (type == 11) {
            final String active = getKey();
            // Type 11 always returns in this block: the key Portfolio, or a key that the trade
            // events can find, makes it available, and any other key makes it unavailable.
            if (active.equals("Portfolio")) {
                return false;
            }
            if (session.getTradeEvents().findItem(active) != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int getIconResId() {
        if (type == 13) {
            return EditableTabActivity.getTabIconDrawableId("Dashboard");
        }
        if (type == 3) {
            return EditableTabActivity.getTabIconDrawableId("Tutorials");
        }
        if (type == 2) {
            // Type 2 uses the flag drawable lookup, while the other types use the tab icon lookup;
            // types 12 and 15 share the News icon.
            return EditableTabActivity.getFlagDrawableId("ic_tab_my_tradeboard_light");
        }
        if (type == 5) {
            return EditableTabActivity.getTabIconDrawableId("Accounts");
        }
        if (type == 8) {
            return EditableTabActivity.getTabIconDrawableId("Sign In");
        }
        if (type == 9) {
            return EditableTabActivity.getTabIconDrawableId("Sign Out");
        }
        if (type == 12) {
            return EditableTabActivity.getTabIconDrawableId("News");
        }
        if (type == 15) {
            return EditableTabActivity.getTabIconDrawableId("News");
        }
        return super.getIconResId();
    }

    public int getType() {
        return type;
    }
}
