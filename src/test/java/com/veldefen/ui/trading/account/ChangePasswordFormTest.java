package com.veldefen.ui.trading.account;

import com.veldefen.start.SignedInApp;
import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountCallback;
import unnamed.AccountRepository;
import unnamed.TradingAccountService;
import unnamed.AccountTradingSession;
import unnamed.ViewIds;

/** The local MT4 demo account, kept on the login server and signed in from the account list: the account settings
 * page's "Change password" opens the form with the back-end's password policy (its rules tick as the new password
 * meets them); submitting changes the password on the MT4 server and the account record on the login server. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFormTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void changePasswordOpensTheFormWithThePolicyAndChangesIt() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SignedInApp.signIn();
        // the served demo provider's account added as the add-account screen does (AddTradingAccount), read back
        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        AccountRepository accounts = service.getAccountProvider();
        TradingProvider demo = null;
        for (Object p : app.getTradingProviders()) {
            demo = ((TradingProvider) p).isDemo() ? (TradingProvider) p : demo;
        }
        service.getCore().getApiFactory().markInstalled(demo);
        VeldeFenTradingAccount added = new VeldeFenTradingAccount(demo, "70001", "demo");
        assertTrue(accounts.saveAccount(added, new AccountCallback(demo, null, null, null, null, null, null), false, true, false, app.getSessionId()));
        accounts.loadAccounts(null);
        VeldeFenTradingAccount account = service.findAccount(added.getProviderId(), "70001");
        // signed in, and selected under the MT4 account it connects to (SelectAccountTask of the account list)
        service.getCore().login(account, null, null);
        AccountTradingSession session = service.getCore().getOrCreateSession(account, false);
        await(() -> session.isLoggedIn() && account.getAccountToConnect() != null);
        service.selectAccount(account, account.getAccountToConnect());

        Intent intent = new Intent(app, AccountDetailsActivity.class)
                .putExtra("account_trading_user_name", "70001").putExtra("account_trading_provider_id", added.getProviderId());
        ActivityController<AccountDetailsActivity> screen = Robolectric.buildActivity(AccountDetailsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((TabLayout) screen.get().findViewById(ViewIds.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(screen.get().getWindow().getDecorView(), screen.get().getString(unnamed.StringRes.changePassword)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the password form for the account, with the MT4 back-end's password rules to tick off
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(4, ((ViewGroup) dialog.findViewById(ViewIds.ruleList)).getChildCount());
        ((EditText) dialog.findViewById(ViewIds.passwordField)).setText("Demo2x");
        assertTrue(((android.widget.CheckBox) ((ViewGroup) dialog.findViewById(ViewIds.ruleList)).getChildAt(3)).isChecked());
        ((EditText) dialog.findViewById(ViewIds.confirmField)).setText("Demo2x");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // changed on the MT4 server, then on the account record: the app says so and both records hold the new password
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(unnamed.StringRes.passwordChanged),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Demo2x", AccountRepository.fetchRemoteAccounts(accounts.getProvider(), accounts.getUserId(),
                accounts.getSessionToken()).stream().map(a -> ((VeldeFenTradingAccount) a).getTradingPassword()).findFirst().get());
        assertEquals("Demo2x", service.findAccount(added.getProviderId(), "70001").getTradingPassword());
        screen.pause().stop().destroy();
        service.getCore().destroyAll();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
