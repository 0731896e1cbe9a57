package com.veldefen.ui.trading;

import android.content.Intent;
import com.veldefen.start.AppStart;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scratch (uitrading helper): launches each screen named in -Dscr.list, prints to /tmp/uitrading-out/NAME.txt. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UitradingScratchRun {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> names() {
        List<Object[]> l = new ArrayList<>();
        for (String s : System.getProperty("scr.list", "").split(",")) if (!s.isEmpty()) l.add(new Object[]{s});
        return l;
    }
    private final String name;
    public UitradingScratchRun(String name) { this.name = name; }

    static void login(PrintStream out) throws Exception {
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        java.util.List<android.app.Activity> shown = new AppStart(new PrintStream(java.io.OutputStream.nullOutputStream()), new File("/tmp/uitrading-out/login")).run(splash, 1);
        android.app.Activity login = shown.get(1);
        ((android.widget.EditText) login.findViewById(unnamed.ViewIds.username_input)).setText("demo@localhost");
        ((android.widget.EditText) login.findViewById(unnamed.ViewIds.password_input)).setText("demo");
        login.findViewById(unnamed.ViewIds.loginButton).performClick();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < deadline) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
            if (next == null) next = org.robolectric.Shadows.shadowOf(login.getApplication()).getNextStartedActivity();
        }
        out.println("== login -> " + next);
    }

    @Test
    public void run() throws Exception {
        String[] parts = name.split(";");
        File dir = new File("/tmp/uitrading-out");
        dir.mkdirs();
        String simple = parts[0].substring(parts[0].lastIndexOf('.') + 1);
        try (PrintStream out = new PrintStream(new FileOutputStream(new File(dir, simple + ".txt")))) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            try {
                if (Boolean.getBoolean("scr.login")) login(out);
                new AppStart(out, new File(dir, simple)).run(intent, 0);
            } catch (Throwable t) {
                t.printStackTrace(out);
            }
        }
    }
}
