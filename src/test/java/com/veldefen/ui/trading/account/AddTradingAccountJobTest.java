package com.veldefen.ui.trading.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.veldefen.start.AppStart;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.StringRes;
import unnamed.ViewIds;

/** Signed in, the accounts screen's "Add account" of the demo group opens the add-account wizard. */
@RunWith(RobolectricTestRunner.class)
public class AddTradingAccountJobTest {

    @Test
    public void addAccountOpensTheWizard() throws Exception {
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        File pngs = Files.createTempDirectory("accounts").toFile();
        Activity login = new AppStart(quiet, pngs).run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity"), 1).get(1);
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        long deadline = System.currentTimeMillis() + 60000;
        while (shadowOf(login.getApplication()).peekNextStartedActivity() == null
                && shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        List<Activity> shown = new AppStart(quiet, pngs).run(new Intent(RuntimeEnvironment.getApplication(),
                AccountsListActivity.class), 0);
        AccountsListActivity accounts = (AccountsListActivity) shown.get(0);
        View add = find(accounts.getWindow().getDecorView(), accounts.getString(StringRes.add_account));
        assertNotNull("the demo group offers to add an account", add);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNotNull("the add-account wizard is shown",
                accounts.getSupportFragmentManager().findFragmentByTag("addTradingAccount"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
