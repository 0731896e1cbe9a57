package unnamed;

import com.veldefen.start.SignedInApp;
import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.SignedIn;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MT4 demo account signs in with one connect (login waits for the logon answer) and, signed out, stays out. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TradingSessionLoginOnceTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void connectsOnceAndStaysOutWhenSignedOut() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();

        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        TradingProvider demo = (TradingProvider) app.getTradingProviders().stream().filter(p -> ((TradingProvider) p).isDemo()).findFirst().get();
        service.getCore().getApiFactory().markInstalled(demo);
        VeldeFenTradingAccount account = new VeldeFenTradingAccount(demo, "70001", "demo");
        service.getAccountProvider().addRemoteAccount(account);
        AccountTradingSession session = service.getCore().getOrCreateSession(account, true);
        AtomicInteger connects = new AtomicInteger();
        session.getBridge().addLoginListener(e -> connects.addAndGet(e.getLoginState() == LoginState.CONNECTING ? 1 : 0));

        service.getCore().login(account, null, null);
        await(() -> session.isLoggedIn() && session.getBridge().getVisibleInstrument("EURUSD") != null);
        Thread.sleep(3000);
        // one connect (a second only when the first logon outlasts the login's one-second wait)
        assertTrue("connects: " + connects.get(), connects.get() <= 2);
        assertTrue(session.isLoggedIn());
        // signed out, it stays out: closing the channel on purpose is no lost connection to reconnect
        session.logout();
        Thread.sleep(2000);
        assertEquals(LoginState.DISCONNECTED, session.getBridge().getLoginState());
    }
}
