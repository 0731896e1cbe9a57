package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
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
import unnamed.ViewIds;

/**
 * The main screen after sign-in shows the user's quote lists as tabs; the first tab's quote list holds the instruments
 * of its workspace, with the bid prices that the local streaming server sends, and a brief message tells that the feed
 * is connected. Once a skin is picked in Settings (its tab), the tab screen starts again, and its FX list's figures
 * move as the server's prices do, with no "disconnected" over them.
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
        View window = tabs.getWindow().getDecorView();
        assertTrue(SignedInApp.texts(window).toString(), SignedInApp.waitFor(
                () -> SignedInApp.texts(window).contains("VeldeFen Feed connected"), 30000));

        List<String> keys = new ArrayList<>();
        List<String> bids = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 30000;
        while ((bids.isEmpty() || bids.contains(null)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            keys.clear();
            bids.clear();
            QuoteAdapter adapter = screen.listFragment.listView.getQuoteAdapter();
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

        // in Settings the user picks the White skin: the tab screen starts again, the user taps FX
        tap(tabs, "Settings");
        AppPreferences settings = (AppPreferences) tabs.getLocalActivityManager().getCurrentActivity();
        SignedInApp.waitFor(() -> settings.getListView().getAdapter() != null, 10000);
        SignedInApp.pickSkin(settings, "White");
        EditableTabActivity again = Robolectric.buildActivity(EditableTabActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        tap(again, "FX");
        QuotesListView list = ((QuoteListActivity) again.getLocalActivityManager().getCurrentActivity()).listFragment.listView;
        SignedInApp.settle(1000);
        List<String> shown = rows(list);
        // every row's figures move
        SignedInApp.waitFor(() -> moved(shown, rows(list)), 45000);
        assertTrue(shown + " then " + rows(list), moved(shown, rows(list)));
        // and no "Feed disconnected" stands over them
        String texts = SignedInApp.texts(again.getWindow().getDecorView()).toString();
        assertFalse(texts, texts.contains("disconnected"));
    }

    static void tap(EditableTabActivity tabs, String label) {
        for (Object spec : EditableTabHost.getTabs(tabs.getTabHost())) {
            View indicator = EditableTabHost.TabSpec.getContentView((EditableTabHost.TabSpec) spec);
            if (label.contentEquals(((TextView) indicator.findViewById(ViewIds.tabLabel)).getText())) {
                if (!indicator.isShown()) {
                    EditableTabHost.getDrawer(tabs.getTabHost()).open();
                }
                indicator.performClick();
            }
        }
    }

    /** The texts of each shown row of the list. */
    private static List<String> rows(QuotesListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(SignedInApp.texts(list.getChildAt(i)).toString());
        }
        return rows;
    }

    private static boolean moved(List<String> before, List<String> now) {
        for (int i = 0; i < before.size(); i++) {
            if (i >= now.size() || before.get(i).equals(now.get(i))) {
                return false;
            }
        }
        return before.size() == 4;
    }
}
