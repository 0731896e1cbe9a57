package com.veldefen.ui.preferences;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.DefaultChartInstrumentActivity;
import com.veldefen.ui.prefs.StudyPreference;
import com.veldefen.ui.views.GradusView;
import com.veldefen.ui.views.RoundedRectView;
import com.veldefen.ui.views.SwitchView;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import unnamed.AxisTicks;
import unnamed.ChartView;
import unnamed.DefaultChartPreferences;
import unnamed.ItemPickerSpinner;
import unnamed.PriceSeries;
import unnamed.Quote2;
import unnamed.TradingChartView;
import unnamed.ViewIds2;

/**
 * Adding a study on the default chart settings screen: "Add study" lists the studies of the served chart database;
 * the one picked shows its settings (period, overlay, colour picker), applied it joins the screen's studies, and once
 * saved it is on the next chart opened,
 * which draws with it (its line and value reading on the Black and the White skin's chart), keeps its value over the served ticks after the screen is left and shown again, and takes a
 * double tap (back to the full quote, result 3). On the phone BB, whose settings outgrow the dialog, is applied with a
 * tap on Apply, its area lies between its bands, each band's value box reads the band's value, and the price axis a
 * label at each step of its scale.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddStudyTest {

    @Test
    public void studyPickedAndAppliedIsAdded() throws Exception {
        SignedInApp.demoUser();

        DefaultChartSettingsPreferences screen =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().get();
        SignedInApp.waitFor(() -> screen.chartTypeFactories != null, 60000);
        assertTrue("chart types offered", screen.chartTypePreference.getEntries().length >= 5);

        View dialog = pick(screen, "SMA");

        // its settings read on the dark page: the period's field and -/+ whole in their row, the overlay switch's
        // text apart from the page; the line's colour swatch opens the picker, whose hue bar is whole in the dialog
        GradusView period = find(dialog, GradusView.class, null);
        Rect shown = new Rect();
        for (View part : new View[] {period.inputField, period.decreaseButton, period.increaseButton}) {
            assertTrue("shown whole: " + part, part.getGlobalVisibleRect(shown) && shown.height() == part.getHeight());
        }
        SwitchView overlay = find(dialog, SwitchView.class, null);
        dialog.draw(new Canvas(Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888)));
        int page = ((ColorDrawable) find(dialog, TextView.class, "Overlay").getBackground()).getColor();
        assertTrue("the switch's text reads on the page", Math.abs(Color.luminance(overlay.textPaint.getColor()) - Color.luminance(page)) > 0.5f);
        find(dialog, RoundedRectView.class, null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View hueBar = ShadowDialog.getLatestDialog().findViewById(ViewIds2.hueBar);
        assertTrue("the hue bar is whole in the picker", hueBar.getGlobalVisibleRect(shown) && shown.width() == hueBar.getLayoutParams().width);
        // a touch on the hue bar picks the hue that the bar shows there (the top sixth's middle: magenta)
        float y = hueBar.getHeight() / 12f;
        hueBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hueBar.getWidth() / 2f, y, 0));
        Bitmap bar = Bitmap.createBitmap(hueBar.getWidth(), hueBar.getHeight(), Bitmap.Config.ARGB_8888);
        hueBar.draw(new Canvas(bar));
        float[] drawn = new float[3], picked = new float[3];
        Color.colorToHSV(bar.getPixel(hueBar.getWidth() / 2, (int) y), drawn);
        Color.colorToHSV(((ColorDrawable) ShadowDialog.getLatestDialog().findViewById(ViewIds2.newColor).getBackground()).getColor(), picked);
        float apart = Math.abs(drawn[0] - picked[0]);
        assertTrue("drawn hue " + drawn[0] + ", picked " + picked[0], Math.min(apart, 360 - apart) < 10);
        ShadowDialog.getLatestDialog().dismiss();

        find(dialog, TextView.class, "Apply").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SMA", added(screen));

        // saved on leaving, the study is on the next chart opened, which loads its bars
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        DefaultChartPreferences saved = new DefaultChartPreferences(app, app.getCurrentSession().getSettings());
        SignedInApp.waitFor(() -> saved.getDefaultChartSettings() != null, 60000);
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        ActivityController<DefaultChartInstrumentActivity> chartScreen = openChart(app, eurusd);
        DefaultChartInstrumentActivity chart = chartScreen.get();
        assertTrue("bars arrive", chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        String onChart = String.valueOf(chart.chartFragment.getChartModel().getNewsSource().getAllSeries());
        assertTrue(onChart, onChart.contains("SMA"));

        // the chart with its study draws, and a double tap on it is taken
        ChartView view = chart.chartFragment.getChartView();
        Bitmap chartShown = draw(view);
        // the study, saved over the price (its view), is drawn over the candles as a thin line: its value stands under
        // the price title, none of its colour (the value's, and its blends with the black page) lies below the price
        // pane, and it takes a pixel or two a column (no dots) across the plot (its value's box on the price axis aside)
        CharSequence priceTitle = chart.chartFragment.getChartModel().getRenderer().M0(0);
        assertTrue(String.valueOf(priceTitle), String.valueOf(priceTitle).contains("\nSMA/10="));
        int study = studyColor(priceTitle);
        Rect price = chart.chartFragment.getChartModel().getRenderer().rowRect(0);
        int line = 0, below = 0, first = chartShown.getWidth(), last = 0;
        for (int x = 0; x < price.right; x++) {
            for (int down = 0; down < chartShown.getHeight(); down++) {
                int c = chartShown.getPixel(x, down);
                if (tinted(c, study)) {
                    line++;
                    below += down > price.bottom ? 1 : 0;
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        assertEquals("the study's pixels below the price pane", 0, below);
        assertTrue(line + " pixels over columns " + first + " to " + last, line < 3 * (last - first + 1));
        double onBlack = ColorUtils.calculateContrast(study, background(chartShown));
        // left for another screen and back (the chart withdraws its data and studies and takes them again), the
        // study's value under the price title follows the served ticks: a number
        chartScreen.pause().stop().restart().start().resume();
        PriceSeries bars = chart.chartFragment.getChartModel().getChartLayout().getPriceSeries();
        double close = bars.getSeries(104)[bars.size() - 1];
        SignedInApp.waitFor(() -> bars.getSeries(104)[bars.size() - 1] != close, 60000);
        priceTitle = chart.chartFragment.getChartModel().getRenderer().M0(0);
        assertTrue(String.valueOf(priceTitle), String.valueOf(priceTitle).matches("(?s).*\nSMA/10=\\d+\\.\\d+.*"));
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] {0, 60, 120, 180}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + at, at % 120 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the double tap collapses the chart", 3, shadowOf(chart).getResultCode());

        // the study's line and value read (3:1) on the black chart, and on the white one with the White skin picked
        chartScreen.pause().stop().destroy();
        SignedInApp.pickSkin("White");
        chart = openChart(app, eurusd).get();
        Bitmap white = draw(chart.chartFragment.getChartView());
        double onWhite = ColorUtils.calculateContrast(studyColor(chart.chartFragment.getChartModel().getRenderer().M0(0)), background(white));
        assertTrue(Integer.toHexString(study) + ": " + onBlack + " on Black, " + onWhite + " on White", Math.min(onBlack, onWhite) >= 3);

        // the user takes SMA off and adds BB, whose settings (period, sf, four sources) outgrow the phone's dialog:
        // its Back and Apply row stays whole in the window, and Apply takes a tap
        DefaultChartSettingsPreferences again =
                Robolectric.buildActivity(DefaultChartSettingsPreferences.class).setup().get();
        SignedInApp.waitFor(() -> again.chartTypeFactories != null, 60000);
        for (int i = again.studyCategory.getPreferenceCount() - 1; i >= 0; i--) {
            if (again.studyCategory.getPreference(i) instanceof StudyPreference) {
                ((StudyPreference) again.studyCategory.getPreference(i)).container.findViewById(2).performClick();
            }
        }
        View bbDialog = pick(again, "BB");
        // its Overlay row reads whole on the phone: the switch's word inside its thumb, on it at 4.5:1, and the
        // spinner's choice uncut beside it
        SwitchView on = find(bbDialog, SwitchView.class, null);
        TextView choice = (TextView) find(bbDialog, ItemPickerSpinner.class, null).getSelectedView();
        Bitmap row = SignedInApp.draw(on);
        int thumb = row.getPixel(on.switchRight - 3, on.getHeight() / 2), word = on.textPaint.getColor();
        assertTrue("switch's word of " + on.thumbWidth + " px, on it " + ColorUtils.calculateContrast(ColorUtils.compositeColors(word, thumb), thumb)
                + ", choice cut", on.textPaint.measureText(String.valueOf(on.onText)) < on.thumbWidth - 8
                && ColorUtils.calculateContrast(ColorUtils.compositeColors(word, thumb), thumb) >= 4.5
                && choice.getPaint().measureText(String.valueOf(choice.getText())) <= choice.getWidth() - choice.getTotalPaddingLeft() - choice.getTotalPaddingRight());
        View apply = SignedInApp.find(bbDialog, "Apply");
        assertTrue("Apply whole in the window", apply.getGlobalVisibleRect(shown) && shown.height() == apply.getHeight()
                && apply.getHeight() > 0);
        SignedInApp.tap(apply);
        assertEquals("BB", added(again));
        again.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chart = openChart(app, eurusd).get();
        // BB's area, the pair series of its upper and lower band, lies between them: below the lower band the plot
        // holds none of the area's colour, but for the band's own value line across it
        TradingChartView painter = chart.chartFragment.getChartModel();
        Bitmap bb = draw(chart.chartFragment.getChartView());
        XYMultipleSeriesRenderer shape = painter.getRenderer();
        double[] lower = null;
        int area = 0;
        for (int i = 0; i < painter.getDataset().getSeriesCount(); i++) {
            if (painter.getDataset().getSeriesAt(i).getData().getRows().length == 2) {
                lower = painter.getDataset().getSeriesAt(i).getData().getRows()[1];
                area = shape.l(i).getSeries()[0].getColor();
            }
        }
        Rect plot = shape.rowRect(0);
        double perUnit = (float) (plot.height() / (shape.B0(0) - shape.D0(0)));
        int start = (int) shape.u0(), most = 0, columns = 0;
        for (int k = start + 2; k < shape.t0() && k + 1 < lower.length; k++) {
            // between two bars the band's line, drawn steep, reaches their neighbours' level
            float from = plot.left + shape.v0 + (float) ((k - 1 - start) * shape.u0);
            double band = plot.bottom - (Math.min(Math.min(lower[k - 2], lower[k - 1]), Math.min(lower[k], lower[k + 1]))
                    - shape.D0(0)) * perUnit;
            for (int x = Math.max(plot.left, (int) Math.ceil(from));
                    !Double.isNaN(band) && x <= from + shape.u0 && x < plot.right; x++) {
                int under = 0;
                for (int at = (int) band + 2; at < plot.bottom; at++) {
                    under += hue(bb.getPixel(x, at), area) ? 1 : 0;
                }
                most = Math.max(most, under);
                columns++;
            }
        }
        assertTrue(most + " px of the area's colour below the lower band in a column of " + columns, columns > 100 && most <= 3);
        // opened again, the chart takes the bars already held at once and shows no "No historical data found" over them;
        // each band's value box on the price axis reads the band's value that the title gives (BB/20;2=middle;upper;lower)
        ChartView held = openChart(app, eurusd).get().chartFragment.getChartView();
        SignedInApp.sizeSurface(held);
        Map<String, Integer> texts = new HashMap<>();
        String title;
        do {
            title = String.valueOf(held.getRenderer().getRenderer().M0(0));
            texts.clear();
            SignedInApp.drawChart(held, texts);
        } while (!title.equals(String.valueOf(held.getRenderer().getRenderer().M0(0))));
        assertTrue(texts.toString(), !texts.containsKey("No historical data found"));
        String[] bands = title.substring(title.indexOf('=', title.indexOf("\nBB/")) + 1).split("[;\n]");
        assertTrue(title + ": " + texts, texts.containsKey(bands[1]) && texts.containsKey(bands[2]));
        // the price axis reads a label at each multiple of its step within the drawn scale (1.08000 and 1.08500 on
        // 1.0785..1.0887)
        XYMultipleSeriesRenderer axis = held.getRenderer().getRenderer();
        double step = AxisTicks.niceStep((axis.B0(0) - axis.D0(0)) / axis.I0());
        for (long k = (long) Math.ceil(axis.D0(0) / step); k * step <= axis.B0(0); k++) {
            assertTrue(k * step + " on the axis: " + texts, texts.containsKey(held.getRenderer().formatValue(k * step)));
        }
    }

    /** The user taps Add study on the default chart screen and picks {@code name}; returns the dialog's window. */
    private static View pick(DefaultChartSettingsPreferences screen, String name) {
        Preference add = screen.findPreference("prefsAddStudy");
        add.getOnPreferenceClickListener().onPreferenceClick(add);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView studies = find(dialog, ListView.class, null);
        int at = -1;
        for (int i = 0; i < studies.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) studies.getAdapter().getView(i, null, studies)).getText().toString())) {
                at = i;
            }
        }
        studies.performItemClick(studies.getAdapter().getView(at, null, studies), at, studies.getItemIdAtPosition(at));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The codes of the studies listed on the default chart screen. */
    private static String added(DefaultChartSettingsPreferences screen) {
        StringBuilder added = new StringBuilder();
        for (int i = 0; i < screen.studyCategory.getPreferenceCount(); i++) {
            if (screen.studyCategory.getPreference(i) instanceof StudyPreference) {
                added.append(((StudyPreference) screen.studyCategory.getPreference(i)).getStudy().getStudy()
                        .getProperties().getStudyCode());
            }
        }
        return added.toString();
    }

    /** Whether {@code c} is {@code color} blended with a grey page (its hue, any brightness, not grey). */
    private static boolean hue(int c, int color) {
        float[] drawn = new float[3], given = new float[3];
        Color.colorToHSV(c, drawn);
        Color.colorToHSV(color, given);
        return drawn[1] > 0.1f && Math.abs(drawn[0] - given[0]) < 6;
    }

    /** The user opens EURUSD's chart from its quote; returns its screen once its bars have arrived. */
    private static ActivityController<DefaultChartInstrumentActivity> openChart(AbstractBaseApplication app,
            WorkspaceInstrument eurusd) throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openQuoteScreen(null, new Quote2(eurusd), from, true, false);
        ActivityController<DefaultChartInstrumentActivity> chartScreen = Robolectric.buildActivity(
                DefaultChartInstrumentActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible();
        DefaultChartInstrumentActivity chart = chartScreen.get();
        SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        return chartScreen;
    }

    /** The chart as its view draws it. */
    private static Bitmap draw(ChartView view) throws InterruptedException {
        SignedInApp.sizeSurface(view);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(drawn));
        return drawn;
    }

    /** Whether {@code c} is {@code color} blended with a black page (its hue and saturation, any brightness). */
    private static boolean tinted(int c, int color) {
        float[] drawn = new float[3], given = new float[3];
        Color.colorToHSV(c, drawn);
        Color.colorToHSV(color, given);
        return drawn[2] > 0.2f && Math.abs(drawn[1] - given[1]) < 0.05f && Math.abs(drawn[0] - given[0]) < 5;
    }

    /** The colour of the SMA's value in a chart title. */
    private static int studyColor(CharSequence title) {
        int at = String.valueOf(title).indexOf('=', String.valueOf(title).indexOf("\nSMA/"));
        return ((Spanned) title).getSpans(at + 1, at + 2, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /** The chart's page: the colour drawn most. */
    private static int background(Bitmap chart) {
        Map<Integer, Integer> drawn = new HashMap<>();
        for (int x = 0; x < chart.getWidth(); x++) {
            for (int y = 0; y < chart.getHeight(); y++) {
                drawn.merge(chart.getPixel(x, y), 1, Integer::sum);
            }
        }
        return Collections.max(drawn.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    private static <V extends View> V find(View v, Class<V> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))
                && (!(v instanceof ListView) || ((ListView) v).getAdapter() != null)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
