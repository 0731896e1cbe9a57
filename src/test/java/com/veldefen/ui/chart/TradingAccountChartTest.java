package com.veldefen.ui.chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.AppStart;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import unnamed.TradingAccountService;
import unnamed.ViewIds;
import android.os.Looper;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.LocalAccountSession;
import unnamed.Quote2;
import unnamed.TradingSessionManager2;

/**
 * A chart opened on a trading account's instrument (the local MT4 demo account's EURUSD, as the positions screen
 * makes its quote) finds the account's data feed and gets its bars from the local streaming server.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingAccountChartTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void chartOfATradingAccountInstrumentGetsBars() throws Exception {
        Activity first = new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("chartacc").toFile()).run(new Intent().setClassName(
                RuntimeEnvironment.getApplication(), "com.veldefen.ui.splash.SplashScreenActivity"), 0).get(0);
        Intent next = shadowOf(first.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                next != null ? next : shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        waitFor(() -> shadowOf(login.getApplication()).getNextStartedActivity() != null);
        // the served demo provider installed, its account added and signed in (as OrderEntryJobTest.openDemoAccount)
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        TradingProvider demo = null;
        for (Object p : app.getTradingProviders()) {
            demo = ((TradingProvider) p).isDemo() ? (TradingProvider) p : demo;
        }
        service.getCore().getApiFactory().markInstalled(demo);
        VeldeFenTradingAccount account = new VeldeFenTradingAccount(demo, "70001", "demo");
        service.getAccountProvider().addRemoteAccount(account);
        service.getCore().login(account, null, null);
        TradingSessionManager2 session = service.getCore().getOrCreateSession(account, false);
        waitFor(() -> session.isLoggedIn() && session.getBridge().getVisibleInstrument("EURUSD") != null);
        Quote2 quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(),
                session.getBridge().getVisibleInstrument("EURUSD"));
        // the account's provider serves no chart data of its own: its charts come from the quote feed
        assertTrue(app.getCurrentSession().getDataCache(quote.getBasicQuote()) instanceof LocalAccountSession);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openQuoteScreen(null, quote, from, true, false);
        Intent chartIntent = shadowOf(from).getNextStartedActivity();
        DefaultChartInstrumentActivity chart = Robolectric.buildActivity(DefaultChartInstrumentActivity.class, chartIntent).setup().get();
        waitFor(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        assertTrue("bars arrive", chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
