package com.veldefen.ui.trading.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.DisclaimerRepository;
import unnamed.ViewIds;

/**
 * Behind the gates (the test installs the served demo provider, as a premium app's sign-in does, and gives the
 * session the trading-central disclaimer state that the com.veldefen.show_tc_disclaimer feature sets up), a user opens
 * the accounts list from the positions screen's Accounts button, adds the local MT4 account 70001 through the
 * add-account wizard (its login page's note shown whole above the wizard's buttons), sees it listed, connects it from
 * its row (its Disconnect reading on the row) and opens its details from its row.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone, which the wizard's page must fit
public class AddAccountJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void addsTheLocalAccountThroughTheWizardAndListsIt() throws Exception {
        AbstractBaseApplication app = signInWithTheDemoBrokersInstalled();

        TradingPositionsActivity positions = Robolectric.buildActivity(TradingPositionsActivity.class).setup().visible().get();
        // the action bar's account button reads Accounts while no account is chosen, and takes the user's tap
        SignedInApp.settle(300);
        assertEquals("Accounts", String.valueOf(positions.accountButton.getHint()));
        SignedInApp.tap(positions.accountButton);
        AccountsListActivity accounts = Robolectric.buildActivity(AccountsListActivity.class,
                shadowOf(positions).getNextStartedActivity()).setup().visible().get();
        SignedInApp.waitFor(() -> texts(accounts.getWindow().getDecorView()).contains("No demo accounts"), 5000);
        assertTrue(texts(accounts.getWindow().getDecorView()).contains("No demo accounts"));

        TextView add = (TextView) find(accounts.getWindow().getDecorView(), "Add account");
        // the button reads on its group's header
        assertNotEquals(((ColorDrawable) ((View) add.getParent()).getBackground()).getColor(), add.getCurrentTextColor());
        add.performClick();
        assertTrue("the wizard lists the served broker", SignedInApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("MT4 Demo (local)"), 5000));
        View wizard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(wizard, "Next").performClick();
        SignedInApp.waitFor(() -> wizard.findViewById(ViewIds.existingAccountOption) != null, 2000);
        RadioButton existing = wizard.findViewById(ViewIds.existingAccountOption);
        assertEquals("Existing account", String.valueOf(existing.getText()));
        existing.setChecked(true);
        // the login page's note shows whole above the wizard's buttons
        SignedInApp.settle(300);
        View note = find(wizard, "Demo environment: orders trade virtual money.");
        Rect visible = new Rect();
        assertTrue(note.getGlobalVisibleRect(visible) && visible.height() == note.getHeight());
        // the wizard's Add account, disabled until the login is checked, shows its words dimmed on the dialog
        assertTrue(SignedInApp.contrast((TextView) find(wizard, "Add account")) >= 2);
        // the login's hint names the account type and gives an example
        String hint = String.valueOf(((TextView) wizard.findViewById(ViewIds.loginHint)).getText());
        assertTrue(hint, hint.matches("Enter your MT4 Demo \\(local\\) login, e\\.g\\. \\d+"));
        ((EditText) wizard.findViewById(ViewIds.accountNameField)).setText("70001");
        ImageView checked = wizard.findViewById(ViewIds.loginStatusIcon);
        // a mistyped password is refused: the status icon shows the error's shape (a square), a right one success's (a circle)
        ((EditText) wizard.findViewById(ViewIds.passwordField)).setText("dmeo");
        wizard.findViewById(ViewIds.loginButton).performClick();
        assertTrue("the login check ends", SignedInApp.waitFor(() -> checked.getVisibility() == View.VISIBLE, 20000));
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) checked.getDrawable().getCurrent()).getShape());
        ((EditText) wizard.findViewById(ViewIds.passwordField)).setText("demo");
        wizard.findViewById(ViewIds.loginButton).performClick();
        assertTrue("the login check succeeds", SignedInApp.waitFor(() -> checked.getVisibility() == View.VISIBLE
                && ((GradientDrawable) checked.getDrawable().getCurrent()).getShape() == GradientDrawable.OVAL, 20000));
        ((AccountSetupWizardFragment) accounts.getSupportFragmentManager().findFragmentByTag("addTradingAccount"))
                .wizard.finishButton.performClick();

        ExpandableListView list = accounts.findViewById(ViewIds.accountList);
        assertTrue("the account is listed", SignedInApp.waitFor(() -> texts(list).contains("70001"), 20000));
        assertTrue(texts(list).contains("MT4 Demo (local)"));
        // the user connects the account from its row; its Disconnect, in the skin's down colour, reads on the row
        find(list, "Connect").performClick();
        assertTrue(texts(list).toString(), SignedInApp.waitFor(() -> find(list, "Disconnect") != null, 20000));
        TextView disconnect = (TextView) find(list, "Disconnect");
        assertTrue(SignedInApp.contrast(disconnect, disconnect.getPaddingLeft() / 2, disconnect.getHeight() / 2) >= 3);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Account added"));

        // its row opens the account's details (the screen runs single-pane)
        View row = find(list, "70001");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent details = shadowOf(accounts).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(AccountDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("70001", details.getStringExtra("account_trading_user_name"));
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    @Test
    public void aWizardShownInAScreenRatherThanAsADialogReportsTheAddedAccount() throws Exception {
        AbstractBaseApplication app = signInWithTheDemoBrokersInstalled();
        AccountsListActivity accounts = Robolectric.buildActivity(AccountsListActivity.class).setup().visible().get();
        List<String> added = new ArrayList<>();
        AccountSetupWizardFragment wizard = new AccountSetupWizardFragment(app.getCurrentSession().getTradingClientOf(),
                (account, details, live) -> added.add(account.getTradingUsername()), null);
        accounts.getSupportFragmentManager().beginTransaction().add(ViewIds.account_list_container, wizard).commitNow();
        find(wizard.wizard, "Next").performClick();
        SignedInApp.waitFor(() -> wizard.wizard.findViewById(ViewIds.existingAccountOption) != null, 2000);
        ((RadioButton) wizard.wizard.findViewById(ViewIds.existingAccountOption)).setChecked(true);
        ((EditText) wizard.wizard.findViewById(ViewIds.accountNameField)).setText("70001");
        ((EditText) wizard.wizard.findViewById(ViewIds.passwordField)).setText("demo");
        wizard.wizard.findViewById(ViewIds.loginButton).performClick();
        View checked = wizard.wizard.findViewById(ViewIds.loginStatusIcon);
        assertTrue("the login check ends", SignedInApp.waitFor(() -> checked.getVisibility() == View.VISIBLE, 20000));
        wizard.wizard.finishButton.performClick();

        assertTrue("the listener is told", SignedInApp.waitFor(() -> added.contains("70001"), 20000));
        assertEquals(View.GONE, wizard.loadingView.getVisibility());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Account added"));
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** Signs the local user in, with the demo brokers' apps installed and the disclaimer state set up. */
    private static AbstractBaseApplication signInWithTheDemoBrokersInstalled() throws Exception {
        SignedInApp.demoUser();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        for (Object p : app.getTradingProviders()) {
            if (((TradingProvider) p).isDemo()) {
                app.getCurrentSession().getTradingClientOf().getCore().getApiFactory().markInstalled((TradingProvider) p);
            }
        }
        app.getCurrentSession().setConnectionInfo(new DisclaimerRepository(null, app));
        return app;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
