package com.veldefen.ui.chart;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import unnamed.TradingAccountService;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.LocalAccountSession;
import unnamed.Quote2;
import unnamed.AccountTradingSession;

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
        SignedInApp.demoUser();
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
        AccountTradingSession session = service.getCore().getOrCreateSession(account, false);
        SignedInApp.waitFor(() -> session.isLoggedIn() && session.getBridge().getVisibleInstrument("EURUSD") != null, 40000);
        Quote2 quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(),
                session.getBridge().getVisibleInstrument("EURUSD"));
        // the account's provider serves no chart data of its own: its charts come from the quote feed
        assertTrue(app.getCurrentSession().getDataCache(quote.getBasicQuote()) instanceof LocalAccountSession);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openQuoteScreen(null, quote, from, true, false);
        Intent chartIntent = shadowOf(from).getNextStartedActivity();
        DefaultChartInstrumentActivity chart = Robolectric.buildActivity(DefaultChartInstrumentActivity.class, chartIntent).setup().get();
        SignedInApp.waitFor(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0, 40000);
        assertTrue("bars arrive", chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
    }
}
