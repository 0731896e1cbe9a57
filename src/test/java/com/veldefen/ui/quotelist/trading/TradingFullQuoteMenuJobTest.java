package com.veldefen.ui.quotelist.trading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.quotelist.QuoteListActivity;
import com.veldefen.ui.quotelist.QuotesListView;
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

/** Signed in, the trading full quote opened from a quote row offers its orders and the account details in its menu. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class TradingFullQuoteMenuJobTest {

    @Test
    public void menuNamesTheAccountDetails() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        QuotesListView list = screen.listFragment.listView;
        SignedInApp.waitFor(() -> list.getChildCount() > 0, 30000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TradingFullQuoteActivity fullQuote = Robolectric.buildActivity(TradingFullQuoteActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ActionBarView bar = ((ActionBarViewDelegate) fullQuote.actionBar).actionBar;
        SignedInApp.waitFor(() -> bar.actionMenu.getChildCount() > 0, 20000);

        bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1).performClick(); // the overflow button
        List<String> texts = new ArrayList<>();
        collect(ActionBarView.getPopupMenu(bar).contentView, texts);
        assertTrue("menu: " + texts, texts.contains("Account details"));
        assertFalse("menu: " + texts, texts.toString().contains("%1$s"));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
