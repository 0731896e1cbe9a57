package com.veldefen.ui.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.quotelist.trading.TradingFullQuoteActivity;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.TradeboardFragment;
import unnamed.ViewIds;

/**
 * With the local MT4 demo account signed in, the trading tab's screen (TradingQuoteListActivity, as the Trade tab
 * opens it) shows the app's "Trade" board of the account's instruments, each row with its moving sell and buy rates
 * (the spread over the change between them), a tap on a row's sell rate opens the order screen to sell it, and a tap
 * on a row opens the instrument's trading full quote (a phone has no pane beside the list); on a large screen the
 * tapped row's full quote fills the pane beside the board and follows its ticks.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TradeBoardJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void tradingTabShowsTheAccountsInstrumentsAndOpensARow() throws Exception {
        OrderEntryJobTest.openDemoAccount();
        TradingQuoteListActivity trade = Robolectric.buildActivity(TradingQuoteListActivity.class).setup().visible().get();
        View screen = trade.getWindow().getDecorView();
        SignedInApp.waitFor(() -> trade.listFragment.listView.getQuoteAdapter().getCount() > 0, 15000);
        assertFalse(trade.isFinishing());
        assertEquals("Trade", ((TradeboardFragment) trade.listFragment).getWorkspace().getBasicWorkspace().getCode());
        assertEquals(trade.getTradingSession().getAccount(), trade.getTradingAccount());
        List<String> texts = SignedInApp.texts(screen);
        assertTrue(texts.toString(), texts.contains("Symbol"));
        assertTrue(texts.toString(), texts.contains("EURUSD") && texts.contains("GBPUSD"));

        // each row shows its instrument's sell and buy rates under the Sell and Buy headers, and they follow the market
        assertTrue(texts.toString(), texts.contains("Sell") && texts.contains("Buy"));
        android.widget.ListView rows = trade.listFragment.listView;
        java.util.function.IntFunction<String> rate = side -> String.valueOf(((TextView) rows.getChildAt(0) // EURUSD
                .findViewById(side).findViewById(ViewIds.subtitle)).getText());
        assertTrue(SignedInApp.waitFor(() -> rate.apply(ViewIds.sellButton).matches("1\\.\\d+"), 15000));
        String firstSell = rate.apply(ViewIds.sellButton);
        assertTrue(Double.parseDouble(rate.apply(ViewIds.buyButton)) > Double.parseDouble(firstSell));
        assertTrue("the sell rate moves", SignedInApp.waitFor(() -> !rate.apply(ViewIds.sellButton).equals(firstSell), 15000));
        android.graphics.Rect spread = new android.graphics.Rect();
        android.graphics.Rect change = new android.graphics.Rect();
        rows.getChildAt(0).findViewById(ViewIds.spreadButton).getGlobalVisibleRect(spread);
        rows.getChildAt(0).findViewById(ViewIds.spreadContainer).getGlobalVisibleRect(change);
        assertFalse(spread + " over " + change, android.graphics.Rect.intersects(spread, change));

        // the user taps the first row's sell rate: the order screen opens to sell EURUSD at the market
        SignedInApp.tap(rows.getChildAt(0).findViewById(ViewIds.sellButton));
        android.content.Intent order = shadowOf(trade).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(com.veldefen.trade.commons.order.OrderSide.SELL, order.getSerializableExtra("order_side"));

        // the user taps the first row (EURUSD)
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(TradingFullQuoteActivity.class.getName(),
                shadowOf(trade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land")
    public void largeScreenPaneShowsTheTappedRowsFullQuote() throws Exception {
        OrderEntryJobTest.openDemoAccount();
        TradingQuoteListActivity trade = Robolectric.buildActivity(TradingQuoteListActivity.class).setup().visible().get();
        android.widget.ListView rows = trade.listFragment.listView;
        SignedInApp.waitFor(() -> rows.getChildCount() > 2, 15000);
        // the user taps GBPUSD: the pane beside the board shows its full quote, whose figures follow the ticks
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        View pane = trade.findViewById(ViewIds.full_quote_container);
        assertTrue("the pane: " + SignedInApp.texts(pane), SignedInApp.waitFor(() -> SignedInApp.texts(pane).stream()
                .anyMatch(t -> t.startsWith("British Pound / US Dollar")), 30000));
        List<String> figures = figures(pane);
        assertTrue("figures: " + figures, figures.stream().anyMatch(t -> t.matches("1\\.2\\d{4}")));
        assertTrue("figures move: " + figures, SignedInApp.waitFor(() -> !figures(pane).equals(figures), 15000));
        // the tap opens no trading full quote over the board
        for (android.content.Intent started; (started = shadowOf(trade).getNextStartedActivity()) != null; ) {
            assertFalse(TradingFullQuoteActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    private static List<String> figures(View pane) {
        List<String> out = SignedInApp.texts(pane);
        out.removeIf(t -> !t.matches("[\\d.:, ]+"));
        return out;
    }
}
