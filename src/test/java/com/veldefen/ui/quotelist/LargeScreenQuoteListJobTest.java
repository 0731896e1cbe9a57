package com.veldefen.ui.quotelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.chart.BaseChartFragment;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ChartLayoutGrids;
import unnamed.MultiChartFragment;
import unnamed.TradingChartView;
import unnamed.ViewIds;

/**
 * On a large screen the quote list, its first row with its Bid and Ask, shows beside the selected row's full quote:
 * one strip of its pages' tabs (the overview with its fields and chart, the instrument's news, the served page set's
 * second page) and the selected instrument's news; switched to the summary, the multichart charts the list's
 * instruments, its first cell the selected row, and a cell ticked next charts the next row tapped; a grid the user
 * picks then holds its own cells' charts only.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-large-land", shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class LargeScreenQuoteListJobTest {

    @Test
    public void rowShowsItsPagesAndSummaryChartsTheList() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuoteListActivity screen = (QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        QuotesListView list = screen.listFragment.listView;
        SignedInApp.waitFor(() -> list.getChildCount() > 2, 30000);
        // the first row, selected, shows its Bid and Ask beside its name from the first showing
        assertTrue("first row: " + SignedInApp.texts(list.getChildAt(0)), SignedInApp.waitFor(() -> SignedInApp.texts(list.getChildAt(0))
                .stream().filter(t -> t.matches("\\d+\\.\\d+ *")).count() == 2, 15000));

        list.performItemClick(list.getChildAt(1), 1, 1);
        View pane = screen.findViewById(ViewIds.full_quote_container);
        List<String> texts = new ArrayList<>();
        SignedInApp.waitFor(() -> shown(pane, texts).stream().anyMatch(t -> t.startsWith("British Pound / US Dollar")), 30000);
        // the selected row's name reads on the row's selection colour
        assertTrue(SignedInApp.contrast((TextView) SignedInApp.find(list.getChildAt(1), "British Pound / US Dollar")) >= 4.5);
        assertEquals("one tab strip: " + texts, 1, texts.stream().filter("Session"::equals).count());
        assertEquals(Arrays.asList("Analyses trends", "Local", "Session"), texts.subList(0, 3));
        // the overview shows the row's prices (the served page set's first page: bid, ask, last, ...)
        assertTrue("prices among " + texts, texts.get(3).matches("1\\.2\\d{4}"));
        assertTrue("the row's news: " + texts, texts.stream().anyMatch(t -> t.startsWith("British Pound / US Dollar rises") || t.startsWith("British Pound / US Dollar falls")));
        assertTrue(texts.stream().noneMatch(t -> t.startsWith("Euro / US Dollar")));
        // the pane's figures follow the served ticks (every 3 s), as the row's do
        List<String> figures = figures(pane, new ArrayList<>());
        assertTrue("figures move: " + figures, SignedInApp.waitFor(() -> !figures(pane, new ArrayList<>()).equals(figures), 15000));
        // the right-hand figures end inside the window, clear of its last columns
        android.graphics.Bitmap drawn = SignedInApp.draw(pane.getRootView());
        for (View figure : figureViews(pane, new ArrayList<>())) {
            int[] at = new int[2];
            figure.getLocationInWindow(at);
            for (int y = at[1]; y < at[1] + figure.getHeight(); y++) for (int x = drawn.getWidth() - 4; x < drawn.getWidth(); x++)
                assertEquals(((TextView) figure).getText() + " at " + x + "," + y, drawn.getPixel(drawn.getWidth() - 1, at[1]), drawn.getPixel(x, y));
        }

        screen.togglePanels();
        MultiChartFragment multichart = screen.summaryFragment;
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.summary_container).getVisibility());
        List<String> charted = new ArrayList<>();
        SignedInApp.waitFor(() -> multichart.container != null && !charted(multichart, charted).contains("-") && charted.size() == 4, 30000);
        assertEquals("GBPUSD", charted.get(0));
        assertTrue("several instruments: " + charted, new HashSet<>(charted).size() >= 3);

        // every chart of the pane has its view before the user ticks one (the tick reads each chart's state)
        assertTrue("every checked cell has its chart", SignedInApp.waitFor(() -> multichart.listChartFragments().stream()
                .allMatch(f -> ((com.veldefen.ui.chart.ChartFragment) f).getChartModel() != null), 30000));
        // the cells load at once: each chart keeps its own cell's state, named for its own instrument
        for (int i = 0; i < multichart.container.countChildItems(); i++) {
            TradingChartView chart = ((BaseChartFragment) multichart.getChildFragmentManager().findFragmentById(multichart.container.getChild(i).getId())).getChartModel();
            assertEquals(charted.get(i), chart.getChartState().getInstrumentInfo().getSymbol());
        }
        multichart.container.getChild(1).checkBox.performClick();
        list.performItemClick(list.getChildAt(2), 2, 2);
        String third = screen.selectedItem.getBasicQuote().getSymbol();
        SignedInApp.waitFor(() -> third.equals(charted(multichart, charted).get(1)), 30000);
        assertEquals(Arrays.asList("GBPUSD", third), charted.subList(0, 2));

        // the user picks the two-row grid: the multichart holds the two new cells' charts, none left from the four before
        multichart.reloadCharts(ChartLayoutGrids.layoutTwoRows);
        assertEquals(2, multichart.container.countChildItems());
        assertEquals(2, multichart.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void screenRestartedBySkinPickOpensWithFirstRowInPane() throws Exception {
        EditableTabActivity tabs = Robolectric.buildActivity(EditableTabActivity.class, SignedInApp.demoUser()).setup().visible().get();
        QuotesListView first = ((QuoteListActivity) tabs.getLocalActivityManager().getCurrentActivity()).listFragment.listView;
        SignedInApp.waitFor(() -> first.getChildCount() > 2, 30000);
        // in Settings the user picks the White skin: the tab screen starts again, the user taps FX
        QuoteListJobTest.tap(tabs, "Settings");
        AppPreferences settings = (AppPreferences) tabs.getLocalActivityManager().getCurrentActivity();
        SignedInApp.waitFor(() -> settings.getListView().getAdapter() != null, 10000);
        SignedInApp.pickSkin(settings, "White");
        EditableTabActivity again = Robolectric.buildActivity(EditableTabActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        QuoteListJobTest.tap(again, "FX");
        QuoteListActivity screen = (QuoteListActivity) again.getLocalActivityManager().getCurrentActivity();
        QuotesListView list = screen.listFragment.listView;
        View pane = screen.findViewById(ViewIds.full_quote_container);
        List<String> texts = new ArrayList<>();
        // the first row, selected, fills the pane beside the list, as the screen first opened
        assertTrue("the pane: " + texts, SignedInApp.waitFor(() -> list.getChildCount() > 2
                && shown(pane, texts).stream().anyMatch(t -> t.startsWith("Euro / US Dollar")), 30000));
        Bitmap drawn = SignedInApp.draw(list.getRootView());
        assertNotEquals("the first row in the selection colour, not the third's", backOf(drawn, list.getChildAt(2)), backOf(drawn, list.getChildAt(0)));
    }

    /** The colour a row is drawn in, at the middle of its top edge. */
    private static int backOf(Bitmap drawn, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        return drawn.getPixel(at[0] + row.getWidth() / 2, at[1] + 2);
    }

    /** The instrument each cell of the multichart charts with its bars ("-" while it has none). */
    private static List<String> charted(MultiChartFragment multichart, List<String> out) {
        out.clear();
        for (int i = 0; i < multichart.container.countChildItems(); i++) {
            Fragment cell = multichart.getChildFragmentManager().findFragmentById(multichart.container.getChild(i).getId());
            TradingChartView chart = cell instanceof BaseChartFragment ? ((BaseChartFragment) cell).getChartModel() : null;
            out.add(chart != null && chart.getChartLayout().getPriceSeries().size() > 0 ? chart.getWorkspaceConfig().getSymbol() : "-");
        }
        return out;
    }

    /** The figures (prices, times) the pane shows. */
    private static List<String> figures(View pane, List<String> out) {
        shown(pane, out).removeIf(t -> !t.matches("[\\d.:, ]+"));
        return out;
    }

    /** The pane's shown views that hold a figure. */
    private static List<View> figureViews(View view, List<View> out) {
        if (view == null || !view.isShown()) return out;
        if (view instanceof TextView && view.getWidth() > 0 && ((TextView) view).getText().toString().matches("[\\d.:, ]+")) out.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) figureViews(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The texts the pane shows (visible views with a width). */
    private static List<String> shown(View view, List<String> out) {
        out.clear();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getWidth() > 0) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
