package com.veldefen.portfolio.ui;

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
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.BaseTradingSession;
import unnamed.Holding;
import unnamed.Portfolio;
import unnamed.Quote2;
import unnamed.ViewIds;

/**
 * Signed in, a portfolio kept on one of the user's quote lists (as AddQuoteListTabActivity makes it) opens on its
 * tab code: its quote list is found and its holdings are listed and streamed.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortfolioListJobTest {

    @Test
    public void portfolioListsItsHoldingsWithQuotes() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        if (LocalServers.current() == null) {
            LocalServers.start(0);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = null;
        for (long end = System.currentTimeMillis() + 60000; toLogin == null && System.currentTimeMillis() < end; ) {
            settle(100);
            toLogin = shadowOf(splash).getNextStartedActivity();
            if (toLogin == null) {
                toLogin = shadowOf(app).getNextStartedActivity();
            }
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        for (long end = System.currentTimeMillis() + 60000; app.getCurrentSession() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        BaseTradingSession session = app.getCurrentSession();
        Portfolio portfolio = new Portfolio("FX", Portfolio.defaultCurrency);
        portfolio.setOriginalName("FX");
        portfolio.addHolding(new Holding(new Quote2(new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", session.getGlobalState()))));
        portfolio.addHolding(new Holding(new Quote2(new WorkspaceInstrument("GBPUSD|FX", "British Pound / US Dollar", session.getGlobalState()))));
        session.getTradeEvents().addItem(portfolio);

        PortfolioListActivity screen = Robolectric.buildActivity(PortfolioListActivity.class,
                new Intent(app, PortfolioListActivity.class).putExtra("quoteListCode", "FX")).setup().get();
        Holding first = (Holding) portfolio.getHoldings().get(0);
        for (long end = System.currentTimeMillis() + 20000; first.getQuote().getSource() == null && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        assertNotNull("the portfolio's quote list", screen.workspace);
        assertEquals(2, screen.fragment.adapter.getDataSize());
        assertTrue("holding streamed", first.getQuote().getSource() != null);
    }

    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
