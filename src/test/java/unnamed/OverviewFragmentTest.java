/*
 * Runs OverviewFragment inside a stub activity under Robolectric after a test sign-in. The first
 * test gives a board a demo trading account and grants the account-info right. It records the
 * session's deferred listener count once the fragment is added, then detaches and reattaches the
 * fragment, and expects the same count. The second test opens the fragment on a board that has no
 * account and expects it to reach the resumed state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The overview page of a trade board that shows the account info bar. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {

    static {
        // Set in a static initializer, so the property is already in place when the class loads,
        // before any test runs.
        System.setProperty("start.wait", "2");
    }

    /** A screen that shows one quote in its content fragments, as the overview's host does. */
    public static class Host extends FragmentActivity
            implements QuoteHost, QuoteListener, ChartFragment.ChartHost, ChartHandler, SymbolFilter {
        /**
         * The content view is a single FrameLayout with the chartFrame id. Both tests add the
         * fragment into it.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(ViewIds.chartFrame);
            setContentView(content);
        }

        /**
         * No quote is ever shown, so the fragment must cope with a null quote.
         */
        public Quote2 getQuote() {
            return null;
        }

        public void registerFragment(Fragment fragment) {
        }

        public void unregisterFragment(Fragment fragment) {
        }

        public void onQuoteUpdate(int index, int flags, String stockModelType, String key, String selectStockModelType,
                long itemCount, Quote2 data) {
        }

        public void attachChartView(ChartFragment fragment, ChartView chartView) {
        }

        public void reset() {
        }

        public Integer findIndex(ChartFragment chartFragment) {
            return null;
        }

        /**
         * The host always reports itself ready.
         */
        public boolean isReady() {
            return true;
        }

        public void refresh() {
        }

        public ChartOpenRequest findSeries(Integer resultHandle) {
            return null;
        }

        public void addSeries(ChartOpenRequest entry) {
        }

        /**
         * Accepts any instrument.
         */
        public boolean matches(ResultListener instrument) {
            return true;
        }

        /**
         * No instrument is ever preferred.
         */
        public boolean isPreferred(ResultListener instrument) {
            return false;
        }
    }

    @Test
    public void accountListenersDoNotPileUpWhenTheViewIsCreatedAgain() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // Every later call here needs the signed-in session and its trading client.
        SignedInApp.signIn();
        BaseTradingSession user = app.getCurrentSession();
        List<Object> rights = new ArrayList<Object>(user.getInstruments());
        // Adds the right that makes the overview show the account info bar, then writes the list
        // back to the session.
        rights.add("com.veldefen.account_info_view_in_full_quote");
        user.setInstruments(rights);
        TradingAccountService service = user.getTradingClientOf();
        // Picks the first demo provider. get() throws if the app lists none.
        TradingProvider demo = (TradingProvider) app.getTradingProviders().stream().filter(p -> ((TradingProvider) p).isDemo()).findFirst().get();
        // The demo provider's API is marked installed before an account is made on it.
        service.getCore().getApiFactory().markInstalled(demo);
        VeldeFenTradingAccount account = new VeldeFenTradingAccount(demo, "70001", "demo");
        service.getAccountProvider().addRemoteAccount(account);
        // The second argument is true, and the session returned is the one whose deferredListeners
        // are counted.
        AccountTradingSession session = service.getCore().getOrCreateSession(account, true);
        AccountRecord board = new AccountRecord(new WorkspaceDTO("Board"));
        // The account is assigned directly to the board's field.
        board.account = account;

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        OverviewFragment overview = new OverviewFragment(board);
        host.getSupportFragmentManager().beginTransaction().add(ViewIds.chartFrame, overview).commitNow();
        // Baseline taken after the first view creation.
        int listeners = session.deferredListeners.size();
        // the view is taken down and made again, as when the page leaves and comes back
        host.getSupportFragmentManager().beginTransaction().detach(overview).commitNow();
        // Attaching again builds a new view. Without removal of the old listeners, the count would
        // grow by the number the view adds.
        host.getSupportFragmentManager().beginTransaction().attach(overview).commitNow();

        assertEquals(listeners, session.deferredListeners.size());
        // Destroys the sessions made for this test.
        service.getCore().destroyAll();
    }

    @Test
    public void opensWithoutATradingAccount() throws Exception {
        SignedInApp.signIn();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // This board is made without assigning any trading account.
        OverviewFragment overview = new OverviewFragment(new QuoteListItem(new WorkspaceDTO("Quotes")));
        host.getSupportFragmentManager().beginTransaction().add(ViewIds.chartFrame, overview).commitNow();

        // Resumed means the add went through the full lifecycle without throwing.
        assertTrue(overview.isResumed());
    }
}
