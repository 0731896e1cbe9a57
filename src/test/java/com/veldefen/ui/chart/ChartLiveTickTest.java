package com.veldefen.ui.chart;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import unnamed.PriceSeries;
import unnamed.Quote2;

/**
 * An open chart follows the prices the local streaming server ticks: the instrument's price monitor (a chart
 * monitor at time scale 0, whose bar updates come as ticks) moves the chart's last bar after the history arrived.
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
                shadowOf(login).getNextStartedActivity()).setup().get();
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
    }
}
