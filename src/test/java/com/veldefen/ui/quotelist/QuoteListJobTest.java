package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.Quote2;

/**
 * The main screen after sign-in shows the user's quote lists as tabs; the first tab's quote list holds the instruments
 * of its workspace, with the bid prices that the local streaming server sends.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class QuoteListJobTest {

    @Test
    public void firstTabListsItsQuotesWithStreamedPrices() throws Exception {
        Intent main = SignedInApp.demoUser();
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, main).setup().get();
        assertEquals("FX", tabs.getTabHost().getCurrentTabTag());
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();

        List<String> keys = new ArrayList<>();
        List<String> bids = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30000;
        while ((bids.isEmpty() || bids.contains(null)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            keys.clear();
            bids.clear();
            QuoteListAdapter2 adapter = screen.listFragment.listView.getQuoteAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Quote2 quote = adapter.getItem(i);
                keys.add(quote.getBasicQuote().getFullKey());
                bids.add(quote.getSource() == null ? null : quote.getSource().nameOf((short) 10));
            }
        }
        assertEquals(Arrays.asList("EURUSD|FX", "GBPUSD|FX", "USDJPY|FX", "XAUUSD|FX"), keys);
        for (String bid : bids) {
            assertNotNull("every row has a streamed bid: " + bids, bid);
        }
    }
}
