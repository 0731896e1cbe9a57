/*
 * Runs the positions screen against the local MT4 demo account that
 * OrderEntryJobTest.openDemoAccount opens, building each screen with Robolectric and letting its
 * work run with SignedInApp.settle or OrderEntryJobTest.await. The first test buys 0.3 GBPUSD at
 * market through OrderActivity, then checks the positions screen's tabs, its single row, the row's
 * changing texts and the detail screen a tap on the row starts. The second test compares the
 * latest dialog and the toast count before and after a refresh of the open positions page. Each
 * test ends by calling destroyAll on the session's trading client core.
 */
package com.veldefen.ui.trading.positions;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.material.tabs.TabLayout;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.LimitOrderJobTest;
import com.veldefen.ui.trading.OrderActivity;
import com.veldefen.ui.trading.OrderEntryJobTest;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.detail.DetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountTradingSession;
import unnamed.ViewIds;

/**
 * On the local MT4 demo account with an open position, the positions screen (phone size) shows its open positions,
 * orders and history pages under their tabs, the position's row with its profit/loss following the market, and a tap
 * on the row opens the position's detail screen.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingPositionsScreenTest {

    static {
        // the login screen waits for the user: no need to wait for it to start something by itself
        System.setProperty("start.wait", "2");
    }

    /**
     * Opens a real position first, so that the positions screen has exactly one row to show.
     */
    @Test
    public void showsThePositionRowUnderItsTabsAndOpensItsDetail() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // createWorkspace yields the instrument id of GBPUSD's basic quote, which the order screen
        // takes as its "com.veldefen.quote" extra.
        int quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("GBPUSD"))
                .getBasicQuote().getInstrumentId();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)
                .putExtra("com.veldefen.quote", quote).putExtra("com.veldefen.order_type", OrderType.MARKET)
                .putExtra("order_side", OrderSide.BUY)).setup().get();
        // Lets the order screen load before the first shown field, the quantity, is typed into.
        SignedInApp.settle(1000);
        ((EditText) LimitOrderJobTest.shown(order).get(0).getChildAt(0)).setText("0.3");
        order.actionButton.performClick();
        // Waits until the orders cache holds exactly one GBPUSD position, so the positions screen
        // opened next can list it.
        OrderEntryJobTest.await(() -> session.getBridge().getOrdersCache().getPositionsBySymbol("GBPUSD").size() == 1);

        Activity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        SignedInApp.settle(2000);
        TabLayout tabs = SignedInApp.find(positions.findViewById(ViewIds.positionsContainer), TabLayout.class);
        assertNotNull("the positions screen has its tabs", tabs);
        // Three tabs, open positions, orders and history; only the first and third titles are
        // checked.
        assertEquals(3, tabs.getTabCount());
        assertEquals(positions.getString(unnamed.StringRes.open_positions_title), String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals(positions.getString(unnamed.StringRes.history_title), String.valueOf(tabs.getTabAt(2).getText()));

        // the row shows on the phone's screen, and its profit/loss follows the market
        ListView rows = SignedInApp.find(positions.findViewById(ViewIds.positionsContainer), ListView.class);
        // Waits until the list holds exactly one row, the position just opened.
        OrderEntryJobTest.await(() -> rows.getChildCount() == 1);
        // A height above zero means the list is laid out and visible on the phone-sized screen,
        // not merely filled.
        assertTrue(rows.getHeight() > 0);
        // The row's texts are joined with "|" as a snapshot; an unfilled row would still read
        // "label".
        String shown = String.join("|", SignedInApp.texts(rows));
        assertTrue(shown, shown.contains("GBPUSD") && shown.contains("Open price: ") && shown.contains("Position: 1") && !shown.contains("label"));
        // Passes once any shown text differs from the snapshot, as the profit/loss moves with new
        // quotes.
        OrderEntryJobTest.await(() -> !String.join("|", SignedInApp.texts(rows)).equals(shown));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The row tap starts DetailActivity from the positions screen.
        assertEquals(DetailActivity.class.getName(), shadowOf(positions).getNextStartedActivity().getComponent().getClassName());
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** Refreshing the open positions page shows their list again: it asks nothing (no close-all question) and tells nothing. */
    @Test
    public void refreshingTheOpenPositionsPageAsksNothing() throws Exception {
        OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingPositionsActivity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        SignedInApp.settle(2000);
        // May be null if no dialog was shown; assertSame then fails on any dialog the refresh
        // opens.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        positions.positionsFragment.refreshAccounts();
        // Gives the refresh half a second to post any dialog or toast before the counts are
        // compared.
        SignedInApp.settle(500);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }
}
