package com.veldefen.ui;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseLoginTask;
import unnamed.BrokerInfo2;
import unnamed.ViewIds;

/**
 * Signing in on the login screen with the local login server's user loads the user's session (the user's
 * configuration from the local config server) and opens the app's tab screen.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobTest {

    @Test
    public void signInOpensTheTabScreen() throws Exception {
        signInOpensTheTabScreen(() -> { });
    }

    @Test
    public void signInGoesOnToTheNextLoginHostWhenTheFirstIsDown() throws Exception {
        // the login address as a list of alternative hosts ("host|host|path"), the first of them not answering
        signInOpensTheTabScreen(() -> {
            BrokerInfo2 hosts = AppEnvironment2.getInstance().getAuthInfo();
            hosts.setTradingUrl("https://127.0.0.1:1/Login/|" + hosts.getTradingUrl() + "|");
        });
    }

    /** Starts the app from its splash, runs {@code beforeLogin}, and signs in as demo@localhost: the tab screen opens. */
    private static void signInOpensTheTabScreen(Runnable beforeLogin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash loads the app's configuration from the local servers and leads to the login screen
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("login").toFile())
                .run(new Intent().setClassName(app, "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        beforeLogin.run();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();

        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the sign-in starts counts
        }
        login.findViewById(ViewIds.loginButton).performClick();

        Intent next = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("signing in opens the next screen", next);
        assertEquals(EditableTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anExpiredPasswordWithNoScreenToAskEndsTheSignIn() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        AppNavigation.setCurrentActivity(null);
        BaseLoginTask task = new BaseLoginTask(app, "demo@localhost", null, "demo", null, null, true);
        task.passwordExpired = Boolean.TRUE;
        Object[] result = new Object[1];
        Thread signIn = new Thread(() -> {
            try {
                result[0] = task.authenticate(null, false);
            } catch (Exception e) {
                result[0] = e;
            }
        });
        signIn.setDaemon(true);
        signIn.start();
        signIn.join(10000);

        assertFalse("the sign-in waits for a change-password dialog that nobody shows", signIn.isAlive());
        assertEquals(Boolean.FALSE, result[0]);
    }
}
