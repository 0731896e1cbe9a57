/*
 * Walks a signed-in user from the first tab's quote list into a full quote screen and its menu,
 * then into chart settings. It then checks that the chart's time scale survives leaving and
 * reopening. Each next screen is reached by replaying the intent the previous screen recorded with
 * its shadow. Each wait is a bounded loop that idles the main looper and sleeps. Two helpers read
 * the rendered UI. collect gathers visible, non-empty texts depth first. drawn renders the root
 * view to a bitmap and looks for any pixel in the text's bounds that contrasts with the colour at
 * its top-left corner.
 */
package com.veldefen.ui.quotelist;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.preferences.ChartSettingsPreferences;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ChartSaver;
import unnamed.ViewIds2;

/**
 * Signed in (no trading account), tapping a quote row of the first tab opens the instrument's plain full quote screen,
 * which shows its name and offers the plain quote menu (no order or trade-board rows, which need an account; its Chart
 * section's label drawn), whose "Chart settings" opens the chart settings screen; its chart, saved on leaving, reopens
 * at the same time scale.
 */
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
        // Waits for up to 30 s until the list has laid out at least one row.
        long deadline = System.currentTimeMillis() + 30000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Taps the first visible row, passing position 0 and id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuoteListFullQuoteActivity.class.getName(), opened.getComponent().getClassName());
        // The controller is kept so the screen can be paused later, which saves its chart.
        ActivityController<QuoteListFullQuoteActivity> shown = Robolectric.buildActivity(QuoteListFullQuoteActivity.class, opened).setup().visible();
        QuoteListFullQuoteActivity fullQuote = shown.get();
        List<String> texts = new ArrayList<>();
        deadline = System.currentTimeMillis() + 20000;
        // Each pass clears and refills texts, so it always reflects the current view tree rather
        // than earlier passes.
        while (!texts.contains("Euro / US Dollar") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            texts.clear();
            collect(fullQuote.getWindow().getDecorView(), texts);
        }
        // The first row of the first tab is EURUSD.
        assertEquals("EURUSD|FX", fullQuote.quote.getBasicQuote().getFullKey());
        assertTrue("the screen shows the instrument: " + texts, texts.contains("Euro / US Dollar"));
        // an unselected page tab reads on its strip
        assertTrue(SignedInApp.contrast((TextView) SignedInApp.find(fullQuote.getWindow().getDecorView(), "Local")) >= 3);

        ActionBarView bar = ((ActionBarViewDelegate) fullQuote.actionBar).actionBar;
        // The action menu fills asynchronously, so the overflow button exists only once it has
        // children.
        SignedInApp.waitFor(() -> bar.actionMenu.getChildCount() > 0, 20000);
        // The overflow button is the menu's last child.
        bar.actionMenu.getChildAt(bar.actionMenu.getChildCount() - 1).performClick(); // the overflow button
        List<String> menu = new ArrayList<>();
        collect(ActionBarView.getPopupMenu(bar).contentView, menu);
        assertTrue("menu: " + menu, menu.contains("New list with this instrument"));
        // The toString check catches any entry containing "Add to", while "Account details" must
        // match exactly.
        assertFalse("menu: " + menu, menu.toString().contains("Add to") || menu.contains("Account details"));
        // the "Chart" section's label is drawn on its row
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn((TextView) SignedInApp.find(ActionBarView.getPopupMenu(bar).contentView, "Chart")));

        // "Chart settings" opens the chart settings screen
        View row = (View) SignedInApp.find(ActionBarView.getPopupMenu(bar).contentView, "Chart settings").getParent();
        // The click goes to the row's selectable child, found through the label's parent.
        // performClick returns true only when a click listener handled it.
        assertTrue(row.findViewById(ViewIds2.selectable).performClick());
        Intent settings = shadowOf(fullQuote).getNextStartedActivity();
        assertEquals(ChartSettingsPreferences.class.getName(), settings.getComponent().getClassName());
        ChartSettingsPreferences settingsScreen = Robolectric.buildActivity(ChartSettingsPreferences.class, settings).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignedInApp.texts(settingsScreen.getWindow().getDecorView()).contains("Show grid lines"));

        // the quote's chart, saved on leaving, reopens at the time scale it had
        SignedInApp.waitFor(() -> fullQuote.currentChart != null && fullQuote.currentChart.getChartModel() != null
                && fullQuote.currentChart.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        // The time scale and symbol are captured before pausing, because the saved state is looked
        // up by this symbol.
        int timeScale = fullQuote.currentChart.getChartModel().getTimeScale();
        String symbol = fullQuote.currentChart.getChartModel().getWorkspaceConfig().getSymbol();
        // Pausing the screen is the "leaving" that triggers the chart save.
        shown.pause();
        ChartSaver saved = new ChartSaver(fullQuote, fullQuote.getAppInstance().getCurrentSession().getSettings());
        // -1 is the default when nothing is saved, so the wait ends once a period exists for the
        // symbol.
        SignedInApp.waitFor(() -> saved.getSavedPeriod(symbol, -1) != -1, 30000);
        // Tapping the same first row opens a new full quote screen for the same instrument.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        QuoteListFullQuoteActivity reopened = Robolectric.buildActivity(QuoteListFullQuoteActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        SignedInApp.waitFor(() -> reopened.currentChart != null && reopened.currentChart.getChartModel() != null, 60000);
        assertEquals(timeScale, reopened.currentChart.getChartModel().getTimeScale());
    }

    /** Whether the screen draws any of the text's glyphs apart from what lies at its top left corner. */
    private static boolean drawn(TextView text) {
        Bitmap drawn = SignedInApp.draw(text.getRootView());
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // The background is sampled one pixel inside the text's top-left corner.
        int back = drawn.getPixel(at[0] + 1, at[1] + 1);
        for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
                // The pixel is composited onto the background first, so its alpha counts. A ratio
                // of at least 3 means visible ink; identical colours give 1.
                if (ColorUtils.calculateContrast(ColorUtils.compositeColors(drawn.getPixel(x, y), back), back) >= 3) {
                    return true;
                }
            }
        }
        // Returns false when every pixel is within that ratio, for example a label drawn in its
        // background colour.
        return false;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, so spacer or unset labels add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        // Recursion follows child order, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
