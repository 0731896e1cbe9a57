package com.veldefen.ui.quotelist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.ViewIds;

/** Test support: signs the local login server's user in through the app's splash and login screens. */
final class SignIn {

    private SignIn() {
    }

    /** Returns the screen that signing in opens (not yet started). */
    static Intent demoUser() throws Exception {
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
}
