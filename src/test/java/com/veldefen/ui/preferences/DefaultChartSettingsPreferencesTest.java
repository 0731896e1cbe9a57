/*
 * Drives the default chart settings screen through Robolectric as the signed-in demo user,
 * clicking its rows and the list dialogs they open the way a user would. The first test picks a
 * period and the "Line" chart type and leaves with save. It waits for the saved chart settings,
 * then opens a quote's chart and checks that its title carries the picked time scale and period
 * and that its most-drawn line colour stands out from the page. The second test checks that the
 * time scale list is rebuilt from whichever period was picked last. After each click the main
 * looper is idled, so the queued click handling and dialog creation run before the next read.
 */
package com.veldefen.ui.preferences;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.DefaultChartInstrumentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DefaultChartPreferences;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.AppNavigation;
import unnamed.ChartView;
import unnamed.Quote2;

/**
 * The default chart settings screen, its whole title in its bar, offers the chart types of the served chart database;
 * the chart type picked is saved on leaving as the default chart that a chart without saved settings loads
 * (ChartLoadTask reads DefaultChartPreferences.getDefaultChartSettings).
 */
@Category(SignedIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DefaultChartSettingsPreferencesTest {

    @Test
    public void pickedChartTypeIsSavedAsTheDefaultChart() throws Exception {
        // Signing in comes first because the screen and the saved preferences below both work from
        // the current session's settings.
        SignedInApp.demoUser();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();

        DefaultChartSettingsPreferences screen =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().visible().get();
        // The chart type row only has entries once chartTypeFactories is filled from the served
        // chart database, so the test polls for it for up to 60 seconds before reading the rows.
        SignedInApp.waitFor(() -> screen.chartTypeFactories != null, 60000);
        // the bar shows the screen's whole title
        TextView barTitle = (TextView) SignedInApp.find(screen.getWindow().getDecorView(), "Chart settings");
        // getGlobalVisibleRect fills the rect with the part of the title view that is actually on
        // screen. If the bar clipped the title, that width would be less than the text's measured
        // width in the view's own paint.
        Rect shown = new Rect();
        barTitle.getGlobalVisibleRect(shown);
        assertTrue(shown + " shows the title", shown.width() >= barTitle.getPaint().measureText("Chart settings"));
        assertTrue("chart types offered", screen.chartTypePreference.getEntries().length >= 5);

        // the "Time period" row: "1 month" is chosen in its list; the row and the time scale it sets show their labels
        ListView rows = screen.getListView();
        // -1 marks "not found". The loop compares by identity (==), so it matches the screen's own
        // preference object rather than an equal-looking row.
        int period = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == screen.timePeriodPreference) {
                period = i;
            }
        }
        // Clicking the row opens the preference's list dialog. The dialog is only shown once the
        // main looper runs, hence the idle before ShadowDialog.getLatestDialog is read.
        rows.performItemClick(rows.getAdapter().getView(period, null, rows), period, period);
        shadowOf(Looper.getMainLooper()).idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The period is picked by its fixed index 2, so this assertion pins that index to the "1
        // month" label before it is clicked.
        assertEquals("1 month", ((TextView) periods.getAdapter().getView(2, null, periods)).getText().toString());
        periods.performItemClick(periods.getAdapter().getView(2, null, periods), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 month", summary(rows, period));
        // The time scale row is expected directly below the period row (period + 1). Its summary
        // changes to "4 hours" as a result of the period pick alone.
        assertEquals("4 hours", summary(rows, period + 1));

        // the "Chart type" row: "Line" is picked in its list, and the row reads it
        int type = 0;
        while (rows.getAdapter().getItem(type) != screen.chartTypePreference) type++;
        rows.performItemClick(rows.getAdapter().getView(type, null, rows), type, type);
        shadowOf(Looper.getMainLooper()).idle();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The type is found by its label rather than a fixed index, because the entries come from
        // the served database and their order is not fixed here.
        int line = 0;
        while (!"Line".equals(((TextView) types.getAdapter().getView(line, null, types)).getText().toString())) line++;
        types.performItemClick(types.getAdapter().getView(line, null, types), line, line);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Line", summary(rows, type));
        // Leaving the screen is what triggers the save; the dialog answered below comes from this
        // call.
        screen.onBackPressed();
        // A signed-in user is asked whether to restart with the login configuration or to save: save.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A fresh DefaultChartPreferences over the session's settings reads back what the screen
        // stored, independent of the screen object.
        DefaultChartPreferences saved = new DefaultChartPreferences(app, app.getCurrentSession().getSettings());
        // The save may finish after the dialog click, so the value is polled for rather than read
        // once.
        SignedInApp.waitFor(() -> saved.getDefaultChartSettings() != null, 60000);
        String chart = saved.getDefaultChartSettings();
        assertNotNull("the default chart is saved", chart);
        assertTrue(chart, chart.contains("<chart"));

        // the next chart opened is drawn in the saved period, its title naming the instrument, its symbol and the period
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        // A bare Activity acts as the launcher, so the intent that openQuoteScreen starts can be
        // taken from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openQuoteScreen(null, new Quote2(eurusd), from, true, false);
        DefaultChartInstrumentActivity opened = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().visible().get();
        // The chart model and its first row title appear asynchronously; both must exist before
        // the title is read.
        SignedInApp.waitFor(() -> opened.chartFragment.getChartModel() != null
                && opened.chartFragment.getChartModel().getRenderer().rowTitles.get(0) != null, 60000);
        String title = opened.chartFragment.getChartModel().getRenderer().rowTitles.get(0).toString();
        // The title is expected to hold "4 hours - 1 month", the time scale and period picked
        // above. The text after them is left open by startsWith.
        assertTrue(title, title.startsWith("Euro / US Dollar (Bid - EURUSD),  4 hours - 1 month, "));
        // its line, drawn segment by segment, reads on the page
        SignedInApp.waitFor(() -> opened.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        ChartView view = opened.chartFragment.getChartView();
        // The view needs a real size, or Bitmap.createBitmap below would get zero dimensions.
        SignedInApp.sizeSurface(view);
        Map<Integer, Integer> segments = new HashMap<>();
        // The Canvas subclass counts drawLine calls per paint colour while still drawing each one,
        // so the chart renders as usual.
        view.onDraw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                segments.merge(paint.getColor(), 1, Integer::sum);
                super.drawLine(x0, y0, x1, y1, paint);
            }
        });
        // The colour with the most segments is taken as the price line. For example, with counts
        // {A=120, B=8}, drawn is A.
        int drawn = Collections.max(segments.entrySet(), Map.Entry.comparingByValue()).getKey();
        int page = AppNavigation.getAppState().getBackgroundColor();
        // compositeColors lays the possibly translucent line colour over the page first, because
        // calculateContrast needs an opaque foreground. 3 is the minimum contrast ratio required.
        assertTrue(segments.toString(), ColorUtils.calculateContrast(ColorUtils.compositeColors(drawn, page), page) >= 3);
    }

    @Test
    public void timeScaleListFollowsThePeriodPickedSinceItWasLastOpened() throws Exception {
        SignedInApp.demoUser();
        DefaultChartSettingsPreferences screen =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().visible().get();
        SignedInApp.waitFor(() -> screen.chartTypeFactories != null, 60000);
        ListView rows = screen.getListView();
        int period = 0;
        while (rows.getAdapter().getItem(period) != screen.timePeriodPreference) period++;

        // "1 day" offers "5 minutes"; once "1 month" is picked, the time scale list offers "4 hours"
        assertEquals(List.of("5 minutes"), pickPeriodAndListScales(rows, period, 0));
        // The two calls run in order on the same screen. The first leaves the period at position
        // 0, and the second changes it, so a different list here shows the scale list was rebuilt
        // and not kept from its first opening.
        assertEquals(List.of("4 hours"), pickPeriodAndListScales(rows, period, 2));
    }

    /** Picks the period at {@code position} of its list, then opens the time scale row and reads, and closes, its list. */
    private static List<String> pickPeriodAndListScales(ListView rows, int period, int position) {
        rows.performItemClick(rows.getAdapter().getView(period, null, rows), period, period);
        shadowOf(Looper.getMainLooper()).idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        periods.performItemClick(periods.getAdapter().getView(position, null, periods), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the time scale row sits directly after the period row.
        rows.performItemClick(rows.getAdapter().getView(period + 1, null, rows), period + 1, period + 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog scales = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < scales.getListView().getAdapter().getCount(); i++) {
            // Each dialog item is read through String.valueOf, giving the entry's text as the list
            // shows it.
            offered.add(String.valueOf(scales.getListView().getAdapter().getItem(i)));
        }
        // Closing the dialog returns the screen to its row list, so the next call's clicks reach
        // the rows.
        scales.dismiss();
        return offered;
    }

    /**
     * Builds a fresh row view (no convertView), so the summary text reflects the preference's
     * current state rather than a recycled view.
     */
    private static String summary(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(android.R.id.summary))
                .getText().toString();
    }
}
