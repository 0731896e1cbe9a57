package com.veldefen.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/** Scratch (uiapp2 helper, removed before the end): optionally signs in, then shows each screen. Not in the suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiApp2Scratch {
    @Test
    public void run() throws Exception {
        File pngs = new File(System.getProperty("start.out", "/tmp/uiapp2-out"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        new AppStart(new PrintStream(OutputStream.nullOutputStream()), pngs)
                .run(new Intent().setClassName(app, "com.veldefen.ui.splash.SplashScreenActivity"), 0);
        if (Boolean.getBoolean("start.signin")) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                    .setup().get();
            ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
            ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
            while (shadowOf(app).getNextStartedActivity() != null) { }
            login.findViewById(ViewIds.loginButton).performClick();
            Intent next = null;
            long deadline = System.currentTimeMillis() + 60000;
            while (next == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("== signed in, next: " + next);
        }
        for (String name : System.getProperty("start.list", "").split(",")) {
            if (name.isEmpty()) continue;
            System.out.println("=========== " + name);
            try {
                new AppStart(System.out, pngs).run(new Intent().setClassName(app, name), 0);
            } catch (Throwable t) {
                System.out.println("== FAILED " + name);
                t.printStackTrace(System.out);
            }
        }
    }
}
