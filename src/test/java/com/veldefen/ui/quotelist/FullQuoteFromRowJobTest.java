package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.quotelist.trading.TradingFullQuoteActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Signed in, tapping a quote row of the first tab opens the instrument's full quote screen, which shows its name and prices. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class FullQuoteFromRowJobTest {

    @Test
    public void tappedRowOpensItsFullQuote() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        QuotesListView list = screen.listFragment.listView;
        long deadline = System.currentTimeMillis() + 30000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradingFullQuoteActivity.class.getName(), opened.getComponent().getClassName());
        TradingFullQuoteActivity fullQuote = Robolectric.buildActivity(TradingFullQuoteActivity.class, opened).setup().visible().get();
        List<String> texts = new ArrayList<>();
        deadline = System.currentTimeMillis() + 20000;
        while (!texts.contains("Euro / US Dollar") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            texts.clear();
            collect(fullQuote.getWindow().getDecorView(), texts);
        }
        assertEquals("EURUSD|FX", fullQuote.quote.getBasicQuote().getFullKey());
        assertTrue("the screen shows the instrument: " + texts, texts.contains("Euro / US Dollar"));
        assertTrue("its trading panel is attached", fullQuote.tradingView != null && fullQuote.tradingView.isEmbeddedIn(fullQuote));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
