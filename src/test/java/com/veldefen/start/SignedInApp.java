package com.veldefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.ViewIds;

/**
 * Test support: starts the local servers and signs their login server's user in through the app's splash and login
 * screens, as a user does.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    /** Returns the screen that signing in opens (not yet started). */
    public static Intent demoUser() throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("signin").toFile()).run(splash, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(login.getApplication()).getNextStartedActivity();
            }
        }
        return next;
    }

    /** Runs the main looper in steps until {@code done} holds or {@code millis} of real time have passed. */
    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
