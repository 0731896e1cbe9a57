/*
 * Runs the splash with the login server asked to publish a GENERAL disclaimer, then registers a
 * new user through the server's registration page. It signs that user in through the login form
 * and waits for the next screen, which must be the disclaimer screen. The disclaimer text must be
 * loaded, and the WebView page must start with its markup. After Agree is clicked, the test asks
 * the server for the user's pending disclaimers until none remain. The system property is set
 * before the splash runs, so the served configuration includes the disclaimer type.
 */
package com.veldefen.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.LocalServers;
import unnamed.AppUtils;
import unnamed.JsonArrayUtils;
import unnamed.ViewIds;

/** A user who has not accepted the login server's disclaimer sees it after signing in; agreeing accepts it there. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisclaimerJobTest {

    @Test
    public void signInShowsTheDisclaimerAndAgreeingAcceptsIt() throws Exception {
        // the login server publishes a disclaimer (and the config names its type) only when asked to
        System.setProperty("local.disclaimer_type", "GENERAL");
        Application app = RuntimeEnvironment.getApplication();
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("disclaimer").toFile())
                .run(new Intent().setClassName(app, "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        String login = LocalServers.current().loginUrl();
        // The password is sent as its MD5 hex, and the returned uid is kept to query the user's
        // pending disclaimers at the end.
        String id = JsonArrayUtils.load(login + "RegisterNew.aspx?firstName=Bo&lastName=Ng&email=bo.ng%40example.com"
                + "&passwordMd5=" + AppUtils.md5Hex("Secret#1")).getString("uid");

        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        ((EditText) form.findViewById(ViewIds.username_input)).setText("bo.ng@example.com");
        ((EditText) form.findViewById(ViewIds.password_input)).setText("Secret#1");
        // Takes every already queued start off the application's shadow, so the loop below sees
        // only starts that come after the click.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the sign-in starts counts
        }
        form.findViewById(ViewIds.loginButton).performClick();
        Intent next = null;
        // For up to 60 seconds, advances the main looper 100 ms, sleeps 20 ms of real time for
        // background work, then checks for a started activity.
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(form).getNextStartedActivity();
        }
        assertNotNull("signing in opens the next screen", next);
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        DisclaimerActivity shown = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        assertNotNull("the disclaimer is loaded", shown.disclaimer);
        assertTrue(shown.disclaimer.getDisclaimerText(), shown.disclaimer.getDisclaimerText().contains("simulated"));
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the HTML last passed to the WebView's loadDataWithBaseURL, as recorded by its
        // shadow.
        String page = shadowOf((android.webkit.WebView) shown.findViewById(ViewIds.disclaimerWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue("the page keeps its markup around the scroll script: " + page, page.startsWith("<html><script"));
        shown.findViewById(ViewIds.agreeButton).performClick();

        // Starts at 1 so the loop runs at least once.
        int pending = 1;
        for (long end = System.currentTimeMillis() + 30000; pending > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // The length of the "v" array is the number of disclaimers still pending for the user;
            // the loop ends at zero or after 30 seconds.
            pending = new JsonArrayUtils(login, id, "-1", "0").request(LoginTypes.REQUEST_DISCLAIMER).getJSONArray("v").length();
        }
        assertEquals("the login server keeps the acceptance", 0, pending);
    }
}
