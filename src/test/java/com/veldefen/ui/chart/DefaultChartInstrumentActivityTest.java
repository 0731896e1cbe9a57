package com.veldefen.ui.chart;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.AppStart;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.CandleStickSeries;
import unnamed.Quote2;
import unnamed.ViewIds;

/**
 * Opening the chart of a quote (AbstractBaseApplication.openQuoteScreen with the chart) starts the chart screen,
 * which builds the chart of the instrument with the chart database the local config server serves: the market's
 * default chart there is candles; its history is requested from the local streaming server and the bars reach it.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class DefaultChartInstrumentActivityTest {

    @Test
    public void chartOfAQuoteIsBuilt() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        Activity first = new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("chart").toFile()).run(splash, 0).get(0);
        Intent next = shadowOf(first.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                next != null ? next : shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(login.getApplication()).getNextStartedActivity() != null);

        // The instrument as the workspace parser builds it from a quote of the user's configuration.
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        app.openQuoteScreen(null, new Quote2(eurusd), login, true, false);
        Intent chartIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(DefaultChartInstrumentActivity.class.getName(), chartIntent.getComponent().getClassName());

        DefaultChartInstrumentActivity chart =
                Robolectric.buildActivity(DefaultChartInstrumentActivity.class, chartIntent).setup().get();
        assertNotNull(chart.chartFragment);
        waitFor(() -> chart.chartFragment.getChartModel() != null);
        assertNotNull("the chart is built", chart.chartFragment.getChartModel());
        assertTrue(chart.chartFragment.getChartModel().getChartLayout() instanceof CandleStickSeries);
        // The chart's history is requested from the local streaming server and its bars reach the chart.
        waitFor(() -> chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        assertTrue("bars arrive", chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
