package com.veldefen.ui.chart;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ChartView;
import unnamed.PriceSeries;
import unnamed.Quote2;

/**
 * An open chart follows the prices the local streaming server ticks: the instrument's price monitor (a chart
 * monitor at time scale 0, whose bar updates come as ticks) moves the chart's last bar after the history arrived; the
 * chart drawn on each tick shows one last-price box on its price axis, at the last close.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ChartLiveTickTest {

    @Test
    public void lastBarFollowsServedTicks() throws Exception {
        LoginActivity login = SignedInApp.signIn();

        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        ((AbstractBaseApplication) RuntimeEnvironment.getApplication())
                .openQuoteScreen(null, new Quote2(eurusd), login, true, false);
        DefaultChartInstrumentActivity chart = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().visible().get();
        SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        PriceSeries bars = chart.chartFragment.getChartModel().getChartLayout().getPriceSeries();
        int count = bars.size();
        double close = bars.getSeries(104)[count - 1];
        double time = bars.getLastValue();

        SignedInApp.waitFor(() -> bars.size() != count || bars.getSeries(104)[bars.size() - 1] != close
                || bars.getLastValue() != time, 60000);
        assertTrue("a served tick moves the last bar", bars.size() != count
                || bars.getSeries(104)[bars.size() - 1] != close || bars.getLastValue() != time);
        double now = bars.getSeries(104)[bars.size() - 1];
        assertTrue("the last bar closes at the served price (was " + close + ", is " + now + ")",
                Math.abs(now - close) < close * 0.01);

        // the chart draws a frame on each of several ticks; then its price axis holds one box (drawn from the plot's
        // right edge to the view's, its text on it), the last close's
        ChartView view = chart.chartFragment.getChartView();
        SignedInApp.sizeSurface(view);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int tick = 0; tick < 3; tick++) {
            double last = bars.getSeries(104)[bars.size() - 1];
            view.onDraw(new Canvas(frame));
            SignedInApp.waitFor(() -> bars.getSeries(104)[bars.size() - 1] != last, 60000);
        }
        java.util.List<String> boxes = new java.util.ArrayList<>();
        float[] box = {-1};
        view.onDraw(new Canvas(frame) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                box[0] = right == view.getWidth() ? left : -1;
                super.drawRect(left, top, right, bottom, paint);
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                box[0] = -1;
                super.drawLine(x0, y0, x1, y1, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (x == box[0]) boxes.add(text);
                box[0] = -1;
                super.drawText(text, x, y, paint);
            }
        });
        double last = bars.getSeries(104)[bars.size() - 1];
        assertEquals("boxes on the price axis " + boxes + " at the last close " + last, 1, boxes.size());
        assertTrue(boxes + " at " + last, Math.abs(Double.parseDouble(boxes.get(0)) - last) < last * 0.001);
    }
}
