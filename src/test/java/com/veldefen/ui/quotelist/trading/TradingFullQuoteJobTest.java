package com.veldefen.ui.quotelist.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.search.GlobalSearchActivity;
import com.veldefen.ui.trading.OrderEntryJobTest;
import com.veldefen.ui.trading.TradingChartInstrumentActivity;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.Quote2;
import com.veldefen.ui.trading.account.AccountDetailsActivity;
import unnamed.MenuItemModel;
import unnamed.AccountTradingSession;
import unnamed.WorkspaceEntry;

/**
 * Signed in with the local MT4 demo account, the trading tab's search lists the account's EURUSD (entitled once the
 * broker's instrument update arrives), and openTradingFullQuote opens its trading full quote with the instrument: on a
 * phone its trading panel's Chart tab shows the instrument's chart, which a double tap opens in full (the trading chart
 * screen), whose double tap collapses it back to the full quote's panel, and its menu's "Account details" opens the
 * account's details.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingFullQuoteJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void accountInstrumentFromTheTradingSearchOpensItsTradingFullQuote() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // the broker's update of the instrument, as its trading link hands it on: the instrument is entitled
        session.getBridge().handleSupportedInstrumentUpdate(session.getBridge().getVisibleInstrument("EURUSD"));
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class).putExtra("WORKSPACE_NAME", "Trade")).setup().visible().get();
        search.searchFragment.searchFor("EURUSD");
        ListView results = search.searchFragment.resultList;
        OrderEntryJobTest.await(() -> results.getCount() > 1);
        Quote2 quote = app.getCurrentSession().getStreamHandler().getOrCreateWorkspace(((WorkspaceEntry) results.getItemAtPosition(1)).getWorkspace());
        assertEquals("70001", quote.getBasicQuote().getUsername());
        assertEquals(Boolean.TRUE, app.getCurrentSession().getMarketData().getWorkspaceEntitlement(quote.getBasicQuote()));
        while (shadowOf(search).getNextStartedActivity() != null) { } // the sign-in's tab screen
        // the search's chart action on an entitled, visible result
        app.openTradingFullQuote(quote, 0, search, search.workspace);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TradingFullQuoteActivity.class.getName(), opened.getComponent().getClassName());
        TradingFullQuoteActivity fullQuote = Robolectric.buildActivity(TradingFullQuoteActivity.class, opened).setup().visible().get();
        List<String> texts = new ArrayList<>();
        OrderEntryJobTest.await(() -> { texts.clear(); collect(fullQuote.getWindow().getDecorView(), texts); return texts.contains("EURUSD"); });
        assertEquals(quote, fullQuote.quote);
        assertTrue("its trading panel is attached", fullQuote.tradingView != null && fullQuote.tradingView.isAdded());
        ActionBarView bar = ((ActionBarViewDelegate) fullQuote.actionBar).actionBar;

        // the panel's Chart tab shows the instrument's chart, the menu gets its chart section, and a double tap on the
        // chart opens it in full (the trading chart screen)
        TabLayout tabs = (TabLayout) fullQuote.tradingView.tabs;
        TabLayout.Tab chartTab = tabs.getTabAt(tabs.getTabCount() - 1);
        assertEquals("Chart", String.valueOf(chartTab.getText()));
        chartTab.select();
        OrderEntryJobTest.await(() -> fullQuote.tradingView.chartPage.getChartModel() != null
                && fullQuote.tradingView.chartPage.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        OrderEntryJobTest.await(() -> bar.actionMenu.getChildCount() > 0);
        bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1).performClick();
        List<String> chartMenu = new ArrayList<>();
        collect(ActionBarView.getPopupMenu(bar).contentView, chartMenu);
        assertTrue("menu: " + chartMenu, chartMenu.contains("Chart settings"));
        ActionBarView.getPopupMenu(bar).dismiss();
        View chart = fullQuote.tradingView.chartPage.getChartView();
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] {0, 60, 120, 180}) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t + at, at % 120 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        }
        Intent[] opened2 = new Intent[1];
        OrderEntryJobTest.await(() -> (opened2[0] = shadowOf(fullQuote).getNextStartedActivity()) != null);
        assertEquals(TradingChartInstrumentActivity.class.getName(), opened2[0].getComponent().getClassName());
        // the chart screen's double tap collapses it (result 3): the full quote shows its panel again
        TradingChartInstrumentActivity full = Robolectric.buildActivity(TradingChartInstrumentActivity.class, opened2[0]).setup().visible().get();
        OrderEntryJobTest.await(() -> full.chartFragment.getChartModel() != null
                && full.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        View fullChart = full.chartFragment.getChartView();
        t = SystemClock.uptimeMillis();
        for (long at : new long[] {0, 60, 120, 180}) {
            fullChart.dispatchTouchEvent(MotionEvent.obtain(t, t + at, at % 120 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    fullChart.getWidth() / 2f, fullChart.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(full).getResultCode());
        shadowOf(fullQuote).receiveResult(opened2[0], shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the full quote stays", fullQuote.isFinishing());
        assertTrue("its panel shows", fullQuote.tradingView.getView().isShown());

        OrderEntryJobTest.await(() -> bar.actionMenu.getChildCount() > 0);
        bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1).performClick(); // the overflow button
        List<String> menu = new ArrayList<>();
        collect(ActionBarView.getPopupMenu(bar).contentView, menu);
        assertTrue("menu: " + menu, menu.contains("Account details"));
        assertFalse("menu: " + menu, menu.toString().contains("%1$s"));
        // the item opens the account's details
        menuItem(ActionBarView.getPopupMenu(bar).contentView, "Account details").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(fullQuote).getNextStartedActivity();
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("70001", details.getStringExtra("account_trading_user_name"));
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** The menu's selectable view of the item titled {@code title}. */
    private static View menuItem(View view, String title) {
        if (view.getTag() instanceof MenuItemModel && title.equals(((MenuItemModel) view.getTag()).getTitle())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
