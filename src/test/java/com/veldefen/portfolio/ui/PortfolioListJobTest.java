/*
 * Checks, under Robolectric with the demo user signed in, that a portfolio named FX holding two
 * instruments, once added to the session's trade events, is found by PortfolioListActivity opened
 * with the quoteListCode FX. The portfolio is built and added before the screen is set up. The
 * test then runs the main looper until the first holding's quote has a source or 20 seconds pass.
 * It checks the screen's workspace, its adapter's two rows and that source.
 */
package com.veldefen.portfolio.ui;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseTradingSession;
import unnamed.Holding;
import unnamed.Portfolio;
import unnamed.Quote2;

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
        // Signing in starts the local servers and goes through the splash and login screens, so
        // the session read next is the signed-in one.
        SignedInApp.signIn();
        BaseTradingSession session = app.getCurrentSession();
        Portfolio portfolio = new Portfolio("FX", Portfolio.defaultCurrency);
        portfolio.setOriginalName("FX");
        portfolio.addHolding(new Holding(new Quote2(new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", session.getGlobalState()))));
        portfolio.addHolding(new Holding(new Quote2(new WorkspaceInstrument("GBPUSD|FX", "British Pound / US Dollar", session.getGlobalState()))));
        // This runs before the activity is built, so the portfolio is already among the trade
        // events when setup creates and resumes the screen.
        session.getTradeEvents().addItem(portfolio);

        PortfolioListActivity screen = Robolectric.buildActivity(PortfolioListActivity.class,
                new Intent(app, PortfolioListActivity.class).putExtra("quoteListCode", "FX")).setup().get();
        Holding first = (Holding) portfolio.getHoldings().get(0);
        SignedInApp.waitFor(() -> first.getQuote().getSource() != null, 20000);
        assertNotNull("the portfolio's quote list", screen.workspace);
        assertEquals(2, screen.fragment.adapter.getDataSize());
        assertTrue("holding streamed", first.getQuote().getSource() != null);
    }
}
