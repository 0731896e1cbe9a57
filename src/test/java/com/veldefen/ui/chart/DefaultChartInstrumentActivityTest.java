package com.veldefen.ui.chart;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.CandleStickSeries;
import unnamed.ChartView;
import unnamed.Quote2;

/**
 * Opening the chart of a quote (AbstractBaseApplication.openQuoteScreen with the chart) starts the chart screen,
 * which builds the chart of the instrument with the chart database the local config server serves: the market's
 * default chart there is candles; its history is requested from the local streaming server and the bars reach it, and
 * the chart is drawn without "No historical data found".
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultChartInstrumentActivityTest {

    @Test
    public void chartOfAQuoteIsBuilt() throws Exception {
        LoginActivity login = SignedInApp.signIn();

        // The instrument as the workspace parser builds it from a quote of the user's configuration.
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        app.openQuoteScreen(null, new Quote2(eurusd), login, true, false);
        Intent chartIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(DefaultChartInstrumentActivity.class.getName(), chartIntent.getComponent().getClassName());

        DefaultChartInstrumentActivity chart =
                Robolectric.buildActivity(DefaultChartInstrumentActivity.class, chartIntent).setup().visible().get();
        assertNotNull(chart.chartFragment);
        SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null, 60000);
        assertNotNull("the chart is built", chart.chartFragment.getChartModel());
        assertTrue(chart.chartFragment.getChartModel().getChartLayout() instanceof CandleStickSeries);
        // The chart's history is requested from the local streaming server and its bars reach the chart.
        SignedInApp.waitFor(() -> chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 60000);
        assertTrue("bars arrive", chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);

        // the chart with its bars, drawn as on its surface, shows no "No historical data found"
        ChartView view = chart.chartFragment.getChartView();
        SignedInApp.sizeSurface(view);
        Map<String, Integer> drawn = new HashMap<>();
        SignedInApp.drawChart(view, drawn);
        assertFalse(drawn.toString(), drawn.containsKey("No historical data found"));
    }
}
