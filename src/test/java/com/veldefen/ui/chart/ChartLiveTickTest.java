package com.veldefen.ui.chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.PriceSeries;
import unnamed.Quote2;
import unnamed.ViewIds;

/**
 * An open chart follows the prices the local streaming server ticks: the instrument's price monitor (a chart
 * monitor at time scale 0, whose bar updates come as ticks) moves the chart's last bar after the history arrived.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ChartLiveTickTest {

    @Test
    public void lastBarFollowsServedTicks() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        Activity first = new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("chartlive").toFile()).run(splash, 0).get(0);
        Intent next = shadowOf(first.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                next != null ? next : shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(login.getApplication()).getNextStartedActivity() != null);

        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        eurusd.setSource("FX");
        ((AbstractBaseApplication) RuntimeEnvironment.getApplication())
                .openQuoteScreen(null, new Quote2(eurusd), login, true, false);
        DefaultChartInstrumentActivity chart = Robolectric.buildActivity(DefaultChartInstrumentActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        PriceSeries bars = chart.chartFragment.getChartModel().getChartLayout().getPriceSeries();
        int count = bars.size();
        double close = bars.getSeries(104)[count - 1];
        double time = bars.getLastValue();

        waitFor(() -> bars.size() != count || bars.getSeries(104)[bars.size() - 1] != close
                || bars.getLastValue() != time);
        assertTrue("a served tick moves the last bar", bars.size() != count
                || bars.getSeries(104)[bars.size() - 1] != close || bars.getLastValue() != time);
        double now = bars.getSeries(104)[bars.size() - 1];
        assertTrue("the last bar closes at the served price (was " + close + ", is " + now + ")",
                Math.abs(now - close) < close * 0.01);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
