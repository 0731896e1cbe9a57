/*
 * Starts the app from its splash with AppStart, then fills VeldeFenRegistrationActivity, picks the
 * first country and submits. Whatever screen the submit starts is built from its intent, and its
 * agree button is clicked. Two polling loops follow. The first waits for NEW_REGISTERED_USERNAME
 * in the user preferences. The second asks the local login server for disclaimers still pending
 * for the new e-mail until its v array is empty.
 */
package com.veldefen.ui;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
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
import org.robolectric.shadows.ShadowDialog;
import com.veldefen.core.login.LoginTypes;
import stubs.server.LocalServers;
import unnamed.UserConfigStorage;
import unnamed.JsonArrayUtils;
import unnamed.ViewIds;

/** Filling the registration form and agreeing to the disclaimer registers the account on the local login server. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationJobTest {

    @Test
    public void registrationCreatesTheAccount() throws Exception {
        // the login server publishes a disclaimer (and the config names its type) only when asked to
        System.setProperty("local.disclaimer_type", "GENERAL");
        // The splash is named by a class string; AppStart runs it with its printed output
        // discarded and a fresh temporary directory.
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("reg").toFile()).run(splash, 0);

        VeldeFenRegistrationActivity form = Robolectric.buildActivity(VeldeFenRegistrationActivity.class).setup().get();
        ((EditText) form.findViewById(ViewIds.registrationFirstName)).setText("Ann");
        ((EditText) form.findViewById(ViewIds.registrationLastName)).setText("Lee");
        ((EditText) form.findViewById(ViewIds.registrationEmail)).setText("ann.lee@example.com");
        ((EditText) form.findViewById(ViewIds.registrationPassword)).setText("Secret#123");
        ((EditText) form.findViewById(ViewIds.registrationConfirmPassword)).setText("Secret#123");
        // The country field opens a list dialog; row 0 is clicked through its ListView.
        form.findViewById(ViewIds.registrationCountry).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        countries.getListView().performItemClick(null, 0, 0);
        form.findViewById(ViewIds.registrationSubmit).performClick();
        // Runs the main looper's queued work so the activity started by the submit is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        // The start may be recorded on the application's shadow or on the activity's, so both are
        // checked.
        Intent next = shadowOf(form.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(form).getNextStartedActivity();
        }
        assertNotNull("submitting the form opens the disclaimer (shown: " + ShadowDialog.getLatestDialog() + ")", next);
        // The disclaimer screen's class is read from the intent's component and built with that
        // intent, so its extras reach it.
        android.app.Activity disclaimer = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        disclaimer.findViewById(ViewIds.agreeButton).performClick();

        String registered = null;
        long deadline = System.currentTimeMillis() + 30000;
        // Each round advances the main looper by 100 ms and sleeps 20 ms of real time for replies
        // from other threads; it stops on a stored username or after 30 seconds.
        while (registered == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            registered = UserConfigStorage.getPreferences(disclaimer).getString("NEW_REGISTERED_USERNAME", null);
        }
        assertEquals("the login server accepted the registration", "ann.lee@example.com", registered);

        // the client keeps the new user's id (the reply's "uid") and accepts the disclaimer under it
        int pending = 1;
        // pending starts at 1 so the query runs at least once; the loop stops when the server's v
        // array is empty or the 30 seconds pass.
        for (long end = System.currentTimeMillis() + 30000; pending > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            pending = new JsonArrayUtils(LocalServers.current().loginUrl(), "ann.lee@example.com", "-1", "0")
                    .request(LoginTypes.REQUEST_DISCLAIMER).getJSONArray("v").length();
        }
        assertEquals("the disclaimer is accepted under the registered user's id", 0, pending);
    }
}
