package com.veldefen.ui.views.editableTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.trading.OrderEntryJobTest;
import android.content.Intent;
import android.widget.EditText;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.LimitOrderJobTest;
import com.veldefen.ui.trading.OrderActivity;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import unnamed.TabManager;
import unnamed.AccountTradingSession;
import unnamed.UserWorkspaceStore;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/**
 * The Positions, Accounts and Account tabs of the served tab order are built when the trading session holds positions
 * (the app's rule, ItemCheck; without an account GeneralTabItem.isUnavailable leaves them out): with the demo account
 * open and a market order filled, the tabs as the app loads them at sign-in show them, and each opens its screen: the
 * positions screen with the position, the accounts list with the account, the account's details; on the White skin
 * picked in Settings, the position's side and the account's name read on the page, and the positions screen's bar
 * shows the account number whole beside the up arrow.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TradingTabsJobTest {

    @Test
    public void positionsAndAccountsTabsOpenTheirScreens() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        SignedInApp.pickSkin("White");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        int quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(),
                session.getBridge().getVisibleInstrument("EURUSD")).getBasicQuote().getInstrumentId();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)
                .putExtra("com.veldefen.quote", quote).putExtra("com.veldefen.order_type", OrderType.MARKET)
                .putExtra("order_side", OrderSide.BUY)).setup().get();
        SignedInApp.waitFor(() -> false, 1000);
        ((EditText) LimitOrderJobTest.shown(order).get(0).getChildAt(0)).setText("0.5");
        order.actionButton.performClick();
        OrderEntryJobTest.await(() -> session.getBridge().getOrdersCache().getPositionsBySymbol("EURUSD").size() == 1);

        // the tabs as the app loads them at sign-in
        TabManager registry = app.getCurrentSession().getProviderRegistry();
        registry.getTabs().clear();
        registry.restoreTabs(UserWorkspaceStore.getUserPreferences(app, app.getCurrentSession().getSettings()),
                app.getServiceLocator(), app);
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class).setup().get();
        SignedInApp.waitFor(() -> false, 2000);
        List<String> labels = new ArrayList<>();
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            labels.add(((TextView) EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec)
                    .findViewById(ViewIds.tabLabel)).getText().toString());
        }
        assertTrue(labels.toString(), labels.contains("Positions") && labels.contains("Accounts") && labels.contains("Account"));

        String[][] screens = {{"Positions", "com.veldefen.ui.trading.positions.TradingPositionsActivity", "Equity"},
                {"Accounts", "com.veldefen.ui.trading.account.AccountsListActivity", "70001"},
                {"Account", "com.veldefen.ui.trading.account.AccountDetailsActivity", "Account details"}};
        for (String[] tab : screens) {
            for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
                View indicator = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec);
                if (tab[0].equals(((TextView) indicator.findViewById(ViewIds.tabLabel)).getText().toString())) {
                    if (!indicator.isShown()) {
                        EditableTabHost.getDrawer(tabs.getTabHost()).open();
                    }
                    indicator.performClick();
                }
            }
            Activity screen = tabs.getLocalActivityManager().getCurrentActivity();
            assertEquals(tab[1], screen.getClass().getName());
            SignedInApp.waitFor(() -> TabScreenJobTest.shown(screen.getWindow().getDecorView()).contains(tab[2]), 20000);
            assertTrue(tab[0] + ": " + TabScreenJobTest.shown(screen.getWindow().getDecorView()),
                    TabScreenJobTest.shown(screen.getWindow().getDecorView()).contains(tab[2]));
            if (screen instanceof TradingPositionsActivity) {
                // the position's side (Buy, in the skin's up colour) and the account's name read on the White page
                SignedInApp.waitFor(() -> SignedInApp.find(screen.getWindow().getDecorView(), "Buy") != null, 10000);
                assertTrue(SignedInApp.contrast((TextView) SignedInApp.find(screen.getWindow().getDecorView(), "Buy")) >= 3);
                assertTrue(SignedInApp.contrast(((TradingPositionsActivity) screen).accountInfoView.infoView) >= 3);
                // the bar's account button reads its number whole, beside the up arrow
                TextView account = ((TradingPositionsActivity) screen).accountButton;
                View up = ((ActionBarView) screen.findViewById(ViewIds.action_bar)).homeView.upIcon;
                int[] at = new int[2], upAt = new int[2];
                account.getLocationInWindow(at);
                up.getLocationInWindow(upAt);
                assertTrue(account.getText() + " at " + at[0] + ", up arrow to " + (upAt[0] + up.getWidth()),
                        account.isShown() && "70001".contentEquals(account.getText()) && up.isShown()
                        && at[0] + account.getCompoundPaddingLeft() + account.getLayout().getLineLeft(0) >= upAt[0] + up.getWidth());
            }
        }
    }
}
