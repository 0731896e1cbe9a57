package com.veldefen.ui.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.TradeboardFragment;

/**
 * With the local MT4 demo account signed in, the trading tab's screen (TradingQuoteListActivity) opens on the served
 * "Trade" trade board and shows its table (its rows, the board hosted for the account's session, no longer finish it
 * at once) with the account's instruments as its rows.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TradeBoardJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void tradingTabOpensTheTradeBoard() throws Exception {
        OrderEntryJobTest.openDemoAccount();
        TradingQuoteListActivity trade = Robolectric.buildActivity(TradingQuoteListActivity.class).setup().visible().get();
        SignedInApp.waitFor(() -> trade.listFragment.listView.getQuoteAdapter().getCount() > 0, 15000);
        assertFalse(trade.isFinishing());
        assertEquals("Trade", ((TradeboardFragment) trade.listFragment).getWorkspace().getBasicWorkspace().getCode());
        assertEquals(trade.getTradingSession().getAccount(), trade.getTradingAccount());
        List<String> texts = new ArrayList<>();
        collect(trade.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Symbol"));
        assertTrue(texts.toString(), texts.contains("EURUSD") && texts.contains("GBPUSD"));
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
