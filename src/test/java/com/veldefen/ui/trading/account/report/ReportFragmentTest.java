/*
 * Opens the demo account's session and shows a report fragment for its account in a bare activity.
 * It then switches the fragment to another account and checks that the login listener the fragment
 * had put on the first session's bridge is gone.
 */
package com.veldefen.ui.trading.account.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.trading.OrderEntryJobTest;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AccountTradingSession;
import unnamed.LoginEventListener;

/** The report page of a signed-in trading account. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void anotherAccountTakesTheLoginListenerOffTheFirstAccountsSession() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportFragment report = new ReportFragment(session.getAccount());
        // commitNow attaches the fragment synchronously, so its listener is registered before the
        // next line reads it.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, report).commitNow();
        // Saved before the switch, since setAccount may replace this field, and the removal check
        // needs the original object.
        LoginEventListener first = report.loginListener;
        assertTrue(session.getBridge().loginListeners.contains(first));

        report.setAccount(new VeldeFenTradingAccount(session.getAccount().getProvider(), "70002", "demo"));
        assertFalse(session.getBridge().loginListeners.contains(first));
        // Reached only when both asserts pass, so a failure skips this teardown.
        report.getComponent().getTradingClientOf().getCore().destroyAll();
    }
}
