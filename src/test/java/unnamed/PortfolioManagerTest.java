/*
 * Signs in, adds the portfolio cloud instrument to the session, and caches a portfolio named Mine
 * for the user's account and one named Demo for the demo account. It then saves a valid portfolio
 * index together with a truncated portfolios XML. PortfolioManager.load cannot read that file and
 * must take the account's cached copy, not the demo one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Signed in with cloud sync, the user's saved portfolios are loaded as they were kept. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortfolioManagerTest {

    @Test
    public void unreadablePortfoliosFileLoadsTheSyncedCopyNotTheDemo() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();
        BaseTradingSession session = app.getCurrentSession();
        // The instrument list is copied into a new list, extended and set back on the session.
        List instruments = new ArrayList(session.getInstruments());
        instruments.add("com.veldefen.portfolio_cloud");
        session.setInstruments(instruments);
        String account = session.getSettings().getUserName();
        Portfolio mine = new Portfolio("Mine", Portfolio.defaultCurrency);
        // The same number 100 is passed to both caches and to the index written below.
        new PortfolioCache(session.getGlobalState(), account).persist(Arrays.asList(mine), 100);
        new PortfolioCache(session.getGlobalState(), PortfolioCache.DEMO_ACCOUNT)
                .persist(Arrays.asList(new Portfolio("Demo", Portfolio.defaultCurrency)), 100);
        UserWorkspaceStore store = new UserWorkspaceStore(app, session.getSettings());
        // the index was written, the portfolios file was cut short
        store.saveTradingConfigs(PortfolioXmlCodec.toXmlString(Arrays.asList(mine), account, 100), "<root><portfolio");

        PortfolioManager manager = new PortfolioManager(session, AppEnvironment2.getInstance().getSession().getSettings(), null);
        manager.load(store, null);

        List items = manager.getItems();
        // A single item named Mine shows that the account cache was used; loading Demo would fail
        // this check.
        assertEquals(1, items.size());
        assertEquals("Mine", ((Portfolio) items.get(0)).getOriginalName());
    }
}
