/*
 * Checks that two trading chart screens reached from a signed-in demo session draw bars. Each
 * check builds the screen that starts the chart, passes a ChartOpenRequest to its addSeries, takes
 * the recorded intent from Robolectric's started-activity queue with started, and builds the chart
 * activity from it. showsBars then waits until the chart model holds a price series and checks
 * that no visible text is the loading string. The second test retargets the positions screen's
 * chart intent to TradingChartInstrumentActivity and checks that the account's access holder lists
 * the chart after setup and resume, but not while paused.
 */
package com.veldefen.ui.trading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.AbstractChartInstrumentActivity;
import com.veldefen.ui.nfta.NftaAccessController;
import com.veldefen.ui.quotelist.trading.TradingFullQuoteActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.Quote2;
import unnamed.AccountTradingSession;
import unnamed.ChartOpenRequest;

/**
 * With the local MT4 demo account signed in, the chart that the trading full quote opens (TradingChartInstrumentActivity)
 * and the one the positions screen opens (TradingDefaultChartInstrumentActivity) show the account instrument's bars
 * (its market, the provider's FXDDMT4, has a served default chart) instead of staying on "Loading".
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingChartJobTest {

    static {
        // Set in a static initializer so the property is already in place when either test starts.
        System.setProperty("start.wait", "2");
    }

    @Test
    public void tradingChartsOfTheFullQuoteAndThePositionsShowBars() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // The same quote serves both charts, one opened through the full quote and one through the
        // positions screen.
        Quote2 quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        Workspace trade = app.getCurrentSession().getTradingClientOf().getTradeConnection();
        // A bare Activity is the starting screen, so the intent the app starts can be read from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.openTradingFullQuote(quote, 0, from, trade);
        TradingFullQuoteActivity fullQuote = Robolectric.buildActivity(TradingFullQuoteActivity.class,
                started(from, TradingFullQuoteActivity.class)).setup().visible().get();
        // what the full quote's chart hands on when the user opens it
        fullQuote.addSeries(new ChartOpenRequest(1, null, fullQuote.quote, fullQuote.workspace));
        showsBars(Robolectric.buildActivity(TradingChartInstrumentActivity.class,
                started(fullQuote, TradingChartInstrumentActivity.class)).setup().visible().get());

        // The positions screen is only set up, not made visible; its addSeries still records the
        // chart start.
        TradingPositionsActivity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        positions.addSeries(new ChartOpenRequest(1, null, quote, trade));
        showsBars(Robolectric.buildActivity(TradingDefaultChartInstrumentActivity.class,
                started(positions, TradingDefaultChartInstrumentActivity.class)).setup().visible().get());
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** The session's access controller holds the trading chart only while the chart is resumed. */
    @Test
    public void tradingChartLeavesTheSessionsAccessControllerWhilePaused() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        Quote2 quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        TradingPositionsActivity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().get();
        positions.addSeries(new ChartOpenRequest(1, null, quote, app.getCurrentSession().getTradingClientOf().getTradeConnection()));
        // The intent meant for TradingDefaultChartInstrumentActivity is copied and setClass
        // retargets it, keeping its extras.
        ActivityController<TradingChartInstrumentActivity> chart = Robolectric.buildActivity(TradingChartInstrumentActivity.class,
                new Intent(started(positions, TradingDefaultChartInstrumentActivity.class)).setClass(app, TradingChartInstrumentActivity.class)).setup();
        // The holder is looked up by the account's trading username; each listener check below
        // goes through it.
        NftaAccessController.UserAccessHolder access = app.getCurrentSession().getNftaAccess()
                .holders.get(session.getAccount().getTradingUsername());
        assertTrue(access.listeners.contains(chart.get()));
        // Pause alone must drop the chart from the listeners, and resume must add it back.
        chart.pause();
        assertFalse(access.listeners.contains(chart.get()));
        chart.resume();
        assertTrue(access.listeners.contains(chart.get()));
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    private static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        // await fails with "timed out" after 30 s, so unlike the board test's helper this never
        // returns null; screen must not be null once any intent is recorded.
        OrderEntryJobTest.await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Intents for other classes are removed from the queue and dropped.
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static void showsBars(AbstractChartInstrumentActivity chart) throws InterruptedException {
        // The model is checked for null first because the fragment may not have built it yet; both
        // checks run again after each 100 ms idle step.
        OrderEntryJobTest.await(() -> chart.chartFragment.getChartModel() != null
                && chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
        List<String> texts = new ArrayList<>();
        collect(chart.getWindow().getDecorView(), texts);
        // The loading text is read from the app's resources, so the check follows the string in
        // use.
        assertFalse(texts.toString(), texts.contains(chart.getString(unnamed.StringRes.loading)));
        assertTrue(chart.chartFragment.getChartModel().getChartLayout().getPriceSeries().size() > 0);
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with its subtree, so hidden loading text does not
        // fail the check.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
