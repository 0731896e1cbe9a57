/*
 * Builds the menu items for a chart quote. An order section with market and entry order items goes
 * before the base items. A "more" section follows with an optional add-to-board item and account
 * details, then layout items when layout editing is enabled. buildPendingOrdersItem walks the app
 * config's secondary list of account records, loads workspaces for records that have none, and
 * offers the records that lack the quote's symbol. One qualifying record yields a direct add item;
 * several yield an account selector.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.OrderType;

import java.util.ArrayList;
import java.util.List;

public class OrderMenuBuilder extends BaseMenuBuilder {

    public final AccountTradingSession session;

    public OrderMenuBuilder(FragmentActivity activity, AccountTradingSession session) {
        super(activity);
        this.session = session;
    }

    public List buildMenuItems(VeldeFenTradingAccount account, com.veldefen.ui.chart.ChartFragment data) {
        List items = buildBaseItems(data);
        // Inserted at indexes 0 to 2 so the order section precedes the base items.
        items.add(0, new SectionItem(getString(StringRes.newOrderHeader)));
        items.add(1, new MenuItemModel(getString(StringRes.marketOrder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trading service is fetched when the item is clicked, not when the menu is
                // built.
                TradingAccountService service = getTradingService();
                TradingOrderUtils.openOrderDialog(OrderMenuBuilder.this.quote.getBasicQuote(),
                        OrderMenuBuilder.this.activity, OrderType.MARKET, service);
            }
        }));
        items.add(2, new MenuItemModel(getString(StringRes.entryOrder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradingAccountService service = getTradingService();
                TradingOrderUtils.openOrderDialog(OrderMenuBuilder.this.quote.getBasicQuote(),
                        OrderMenuBuilder.this.activity, OrderType.ENTRY, service);
            }
        }));
        items.add(new SectionItem(getString(StringRes.moreHeader)));
        MenuItemModel pendingOrdersItem = buildPendingOrdersItem(account);
        if (pendingOrdersItem != null) {
            items.add(pendingOrdersItem);
        }

        items.add(new MenuItemModel(
                getString(StringRes.account_details),
                new AccountDialog(activity, quote, account)));

        WorkspaceModel appConfig = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession().getAppConfig();
        // The update item may be null and is then left out, while the header and footer are still
        // added.
        if (appConfig.isLayoutEditingEnabled()) {
            items.add(createLayoutHeader());
            MenuItemModel updateLayoutMenuItem = createUpdateLayoutItem(data);
            if (updateLayoutMenuItem != null) {
                items.add(updateLayoutMenuItem);
            }
            items.add(createLayoutFooterItem());
        }
        return items;
    }

    public final MenuItemModel buildPendingOrdersItem(VeldeFenTradingAccount account) {
        AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        BaseTradingSession session = app.getCurrentSession();
        List sessions = session.getAppConfig().getSecondaryList();
        Sized context = app.getStorageManager();
        ShortMapping errorHandler = app.getSubscriptionManager();
        List<AccountRecord> availableAccountSessions = new ArrayList<>();
        UserAccount currentCredentials = session.getSettings();
        // group and isAccountScoped are created on the first record without entries and reused for
        // later ones.
        AccountGroup group = null;
        Boolean isAccountScoped = null;
        for (int index = 0; index < sessions.size(); index++) {
            AccountRecord candidate = (AccountRecord) sessions.get(index);
            // Records without entries get their workspaces loaded here; on any exception the stack
            // trace is printed and the record is skipped.
            if (candidate.getEntries() == null) {
                if (group == null) {
                    group = new AccountGroup(app.getBaseContext(), currentCredentials);
                    isAccountScoped = new AccountPreferences(app.getBaseContext(), currentCredentials)
                            .isPersistTradeboardInstrumentsPerAccount();
                }

                try {
                    AccountTradingSession sessionManager = this.session;
                    // Without a session, itemIds is null and is passed on as null.
                    List itemIds = sessionManager != null
                            ? sessionManager.getBridge().getVisibleSupportedInstruments() : null;
                    WorkspaceCollection values = group.loadWorkspaces(
                            itemIds,
                            isAccountScoped, account, candidate.getEntries(),
                            context, errorHandler, candidate.getTitle());
                    // Unlisted symbols are pruned only when the record's basic workspace has
                    // quotes.
                    if (candidate.getBasicWorkspace().getQuotes() != null) {
                        TradingUtils.removeUnlistedSymbols(values, itemIds);
                    }
                    candidate.setWorkspace(account, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // check symbol availability
            if (candidate.getEntries().findByIdentity(quote.getCurrency(), quote.getSymbolName()) == null) {
                // Reached only when the entries lack the quote's currency and symbol; such a
                // record qualifies only if its basic workspace is customizable.
                if (!candidate.getBasicWorkspace().isCustomizable()) {
                    continue;
                }
                availableAccountSessions.add(candidate);
            }
        }

        if (availableAccountSessions.size() > 0) {
            // The click handlers get a one-element list holding the current quote.
            List tmp = new ArrayList<>();
            tmp.add(quote);
            // For example, one qualifying record named "Main" gives a title formatted with "Main"
            // that adds straight to it; two records give the generic add label with an account
            // selector.
            if (availableAccountSessions.size() == 1) {
                AccountRecord s = availableAccountSessions.get(0);
                String title = formatString(StringRes.addToBoardFormat, s.getName());
                return (new MenuItemModel(title, new TradeBoardAddClickListener(activity, tmp, s)));
            } else {
                return (new MenuItemModel(getString(StringRes.addToBoard), new AccountSelector(activity, tmp, availableAccountSessions)));
            }
        }
        // null when no record qualifies, and buildMenuItems then leaves the item out.
        return null;
    }

}
