package com.veldefen.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.chart.line.LinesActivity;
import com.veldefen.ui.preferences.ChartSettingsPreferences;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;
import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineFibonacci;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ChartView;
import unnamed.Quote2;
import unnamed.TradingChartView;
import unnamed.ViewIds;

/**
 * Drawing on a chart: the toolbar's "Draw" opens the line picker; with a drawing tool picked there (a text note), a tap
 * on the chart places it; tapping the drawn note selects it and the chart's toolbar shows the note's toolbar, which its
 * hide button closes; a trend line and after it a rectangle, anchored free hand, are drawn by drags; a Fibonacci
 * retracement's Extend left box, tapped in its options, extends the line, which a drag draws with its levels across;
 * its "Add level" and "Anchor to" read (on the White skin, picked in Settings), and so do the drawn lines' labels and its
 * level lines once it is placed, the price axis's labels and the time labels under the plot; the chart draws its grid
 * lines, and none once the user turns them off in Chart settings. A Fibonacci level whose field the user empties keeps
 * its value when the box beside it is tapped.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawingJobTest {

    @Test
    public void placedAndTappedLineShowsItsToolbar() throws Exception {
        SignedInApp.demoUser();
        SignedInApp.pickSkin("White");
        Intent opened = eurusdChartScreen();
        ActivityController<DefaultChartInstrumentActivity> shown = Robolectric.buildActivity(DefaultChartInstrumentActivity.class, opened);
        DefaultChartInstrumentActivity screen = shown.setup().visible().get();
        SignedInApp.waitFor(() -> screen.chartFragment.getChartModel() != null
                && screen.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        TradingChartView chart = screen.chartFragment.getChartModel();
        ChartView view = screen.chartFragment.getChartView();
        ToolBarChart toolBar = screen.chartFragment.getToolBar();
        // the chart draws on its surface, which the platform announces (Robolectric's host gives none)
        SignedInApp.sizeSurface(view);
        view.onDraw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // the toolbar's "Draw" opens the line picker; the text note chosen there comes back to the chart
        draw(screen, toolBar, "Text");
        assertTrue("the note waits for its place", chart.getLineSelector().getPendingLine() instanceof LineAnnotation);
        LineAnnotation note = (LineAnnotation) chart.getLineSelector().getPendingLine();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        tap(view, x, y);
        assertFalse("the note is placed", chart.getLineSelector().hasPendingLine());
        assertTrue(((java.util.List) chart.getLineSelector().linesBySeries.get(0)).contains(note));

        // the chart puts the note on a bar's price (the low near the tapped bar), not at the tapped pixel: it is tapped
        // where it stands, on its line and inside the plot (a low can lie on the plot's bottom edge)
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        float[] at = renderer.y1(new double[] {note.x0.mX, note.x0.mY}, renderer.l0(0), 0);
        tap(view, at[0] + renderer.v0, at[1] - renderer.x0 / 2);
        assertSame("tapping the note selects it", note, chart.getLineSelector().getSelectedLine());
        assertTrue("its toolbar shows", toolBar.annotationToolbar.isShown());
        assertEquals("A", toolBar.annotationToolbar.colorLabel.getText().toString());
        toolBar.annotationToolbar.label.performClick();
        assertEquals(View.INVISIBLE, toolBar.annotationToolbar.getVisibility());

        // a trend line is drawn by a drag up and to the right, anchored free hand (a line's points otherwise go onto the
        // bars' closes): one end where the finger went down, the other where it is; the drags start off the note, which
        // is found across the plot's width at the level the served prices gave it
        float w = view.getWidth(), h = view.getHeight();
        float off = Math.abs(h * 3 / 5 - at[1]) < 10 || Math.abs(h / 3 - at[1]) < 10 ? 20 : 0;
        drawn(screen, toolBar, view, "Trend line", w / 5, h * 3 / 5 + off, w / 2, h * 2 / 5 + off);
        // the next tool, a rectangle, is placed after it, its corners where the drag went
        drawn(screen, toolBar, view, "Rectangle", w / 4, h / 3 + off, w * 2 / 5, h / 2 + off);

        // in a Fibonacci retracement's options the user taps the box beside Extend left: the line drawn by a drag (clear of
        // the lines before it) extends, and the chart draws its levels across, each label (its share of the move) over its
        // own flat line; the drawn lines' labels (L and each line's number) and its level lines read on the chart
        LineFibonacci fibo = (LineFibonacci) drawn(screen, toolBar, view, "Fibonacci retracement", w / 10, h * 3 / 4,
                w * 3 / 10, h / 4, "Extend left");
        assertTrue(fibo.expandFiboLeft);
        java.util.List<Float> levels = new java.util.ArrayList<>();
        java.util.List<String> labels = new java.util.ArrayList<>();
        Map<String, Integer> names = new HashMap<>();
        Map<String, Integer> times = new HashMap<>();
        int plotBottom = view.getHeight() - chart.getRenderer().k()[2];
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(drawn) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                if (y0 == y1) levels.add(y0);
                super.drawLine(x0, y0, x1, y1, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.endsWith("%)") && levels.stream().anyMatch(l -> Math.abs(l - 4 - y) < 0.5f)) {
                    labels.add(text.substring(text.lastIndexOf('(')));
                }
                if (text.matches("L\\d.*|[\\d.]+|NaN")) names.put(text, paint.getColor());
                if (y > plotBottom && text.trim().matches("\\d\\d|[A-Z][a-z]{2}/\\d\\d(/\\d{4})?")) times.put(text.trim(), paint.getColor());
                super.drawText(text, x, y, paint);
            }
        });
        assertEquals("[(0.0%), (23.6%), (38.2%), (50.0%), (61.8%), (100.0%)]", labels.toString());
        Map<Integer, Integer> pixels = new HashMap<>();
        for (int px = 0; px < drawn.getWidth(); px++) for (int py = 0; py < drawn.getHeight(); py++) pixels.merge(drawn.getPixel(px, py), 1, Integer::sum);
        int back = java.util.Collections.max(pixels.entrySet(), Map.Entry.comparingByValue()).getKey();
        // and so do the price axis's labels, each a number
        assertTrue(names.toString(), names.keySet().stream().filter(t -> t.startsWith("L")).count() > 3
                && names.keySet().stream().anyMatch(t -> t.matches("[\\d.]+")) && !names.containsKey("NaN") && names.values().stream().allMatch(c -> ColorUtils.calculateContrast(c, back) >= 4.5));
        assertTrue("its level lines read", ColorUtils.calculateContrast(fibo.cellsColor, back) >= 3);
        // the time labels stand under the plot, hours and the dates they turn to, and read there
        assertTrue(times.toString(), times.size() >= 4 && times.keySet().stream().anyMatch(t -> t.contains("/"))
                && times.values().stream().allMatch(c -> ColorUtils.calculateContrast(c, back) >= 4.5));

        // the grid lines (on by default) are drawn; the user turns them off in Chart settings and back on the chart none is
        int on = gridLines(view, chart);
        shown.pause();
        ChartSettingsPreferences settings = Robolectric.buildActivity(ChartSettingsPreferences.class).setup().visible().get();
        View row = SignedInApp.find(settings.getListView(), "Show grid lines");
        while (SignedInApp.find(row, CompoundButton.class) == null) row = (View) row.getParent();
        SignedInApp.tap(SignedInApp.find(row, CompoundButton.class));
        shown.resume();
        int none = gridLines(view, chart);
        assertTrue("grid lines with the switch on: " + on + ", off: " + none, on > 3 && none == 0);
    }

    @Test
    public void fibonacciLevelEmptiedAndTickedKeepsItsValue() throws Exception {
        SignedInApp.demoUser();
        DefaultChartInstrumentActivity screen = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                eurusdChartScreen()).setup().visible().get();
        SignedInApp.waitFor(() -> screen.chartFragment.getChartModel() != null
                && screen.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        assertTrue(SignedInApp.find(screen.chartFragment.getToolBar(), "Draw").performClick());
        Intent picker = shadowOf(screen).getNextStartedActivity();
        LinesActivity lines = Robolectric.buildActivity(LinesActivity.class, picker).setup().get();
        ListView types = lines.findViewById(ViewIds.linesList);
        int at = 0;
        while (!"Fibonacci retracement".equals(((TextView) types.getAdapter().getView(at, null, types)).getText().toString())) at++;
        types.performItemClick(types.getAdapter().getView(at, null, types), at, types.getAdapter().getItemId(at));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();

        // in the options the user empties the first level's field and taps the box beside it: the box changes, the level
        // keeps its value, and OK hands the line back with both
        EditText field = find(options.getWindow().getDecorView(), EditText.class);
        CompoundButton box = ((View) field.getParent()).findViewById(3);
        double value = Double.parseDouble(field.getText().toString());
        boolean ticked = box.isChecked();
        field.setText("");
        box.performClick();
        assertEquals(!ticked, box.isChecked());
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LineFibonacci fibo = (LineFibonacci) shadowOf(lines).getResultIntent().getSerializableExtra("com.veldefen.chart.LINE_SERIALIZED");
        assertEquals(Double.valueOf(value), fibo.cells.get(0));
        assertEquals(!ticked, fibo.cellsActive.get(0));
    }

    /** The lines the chart draws in its grid colour across the whole plot, high or wide. */
    private static int gridLines(ChartView view, TradingChartView chart) {
        int[] m = chart.getRenderer().k();
        int[] lines = {0};
        view.onDraw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                if (paint.getColor() == chart.getRenderer().f0() && (Math.abs(y1 - y0) >= view.getHeight() - m[0] - m[2] - 1
                        || Math.abs(x1 - x0) >= view.getWidth() - m[1] - m[3] - 1)) lines[0]++;
            }
        });
        return lines[0];
    }

    /**
     * Draws {@code tool}, the boxes named tapped in its options, anchored free hand by a drag from (x0, y0) to (x1, y1)
     * and reads its two points there.
     */
    private static Line drawn(DefaultChartInstrumentActivity screen, ToolBarChart toolBar, ChartView view, String tool,
            float x0, float y0, float x1, float y1, String... boxes) throws InterruptedException {
        TradingChartView chart = screen.chartFragment.getChartModel();
        draw(screen, toolBar, tool, boxes);
        Line line = chart.getLineSelector().getPendingLine();
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        float[][] path = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, action, at[0] + path[i][0], at[1] + path[i][1], 0);
            event.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        assertTrue(tool + " is placed", ((java.util.List) chart.getLineSelector().linesBySeries.get(0)).contains(line));
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        double[] down = renderer.x1(x0 - renderer.v0, y0, renderer.l0(0), 0), now = renderer.x1(x1 - renderer.v0, y1, renderer.l0(0), 0);
        String ends = java.util.Arrays.asList(line.x0, line.x1) + " for a drag from bar " + down[0] + " at " + down[1] + " to " + now[0] + " at " + now[1];
        assertTrue(ends, line.x1.mX == Math.round(down[0]) && Math.abs(line.x1.mY / down[1] - 1) < 1e-6
                && line.x0.mX == Math.round(now[0]) && Math.abs(line.x0.mY / now[1] - 1) < 1e-6);
        return line;
    }

    /**
     * Taps Draw on the chart's toolbar, picks {@code tool} in the line picker, taps the box beside each option named in
     * {@code boxes}, and hands its line back to the chart.
     */
    private static void draw(DefaultChartInstrumentActivity screen, ToolBarChart toolBar, String tool, String... boxes) {
        assertTrue(SignedInApp.find(toolBar, "Draw").performClick());
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinesActivity.class.getName(), picker.getComponent().getClassName());
        LinesActivity lines = Robolectric.buildActivity(LinesActivity.class, picker).setup().get();
        ListView types = lines.findViewById(ViewIds.linesList);
        int at = 0;
        while (!tool.equals(((TextView) types.getAdapter().getView(at, null, types)).getText().toString())) at++;
        types.performItemClick(types.getAdapter().getView(at, null, types), at, types.getAdapter().getItemId(at));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        HoloSpinner anchor = find(options.getWindow().getDecorView(), HoloSpinner.class);
        if (anchor != null) {
            View label = SignedInApp.find(options.getWindow().getDecorView(), "Anchor to");
            assertTrue("the list's face leaves its label bare", label.getRight() <= anchor.getLeft() + anchor.getSelectedView().getLeft());
            // the anchor row's list: "Free hand" puts the points where the finger is
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                anchor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            ListView anchors = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int free = 0;
            while (!"Free hand".equals(((TextView) anchors.getAdapter().getView(free, null, anchors)).getText().toString())) free++;
            anchors.performItemClick(anchors.getAdapter().getView(free, null, anchors), free, free);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View add = SignedInApp.find(options.getWindow().getDecorView(), "Add level");
        if (add != null) {
            // the options scroll to the button, below the tool's levels
            add.requestRectangleOnScreen(new Rect(0, 0, add.getWidth(), add.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Add level reads", add == null || SignedInApp.contrast((TextView) add) >= 3);
        for (String option : boxes) {
            // the options scroll to the box's row
            View label = SignedInApp.find(options.getWindow().getDecorView(), option);
            View box = ((View) label.getParent()).findViewById(label.getId() + 1);
            box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            SignedInApp.tap(box);
        }
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(lines).getResultIntent());
    }

    private static <V extends View> V find(View v, Class<V> type) {
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            V found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + action * 50, action, at[0] + x, at[1] + y, 0);
            event.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(event);
        }
        // past the double-tap timeout, so that the next tap is a tap of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** What opening EURUSD's quote screen from a row starts: its chart screen. */
    private static Intent eurusdChartScreen() {
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openQuoteScreen(null, new Quote2(eurusd), from, true, false);
        return shadowOf(from).getNextStartedActivity();
    }
}
