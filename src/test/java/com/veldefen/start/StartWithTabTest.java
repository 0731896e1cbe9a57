package com.veldefen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command with the README's sign-in options (-Dstart.login, -Dstart.wait in seconds, -Dstart.hops=3) and a
 * named tab (-Dstart.tab) goes from the splash through the login screen (its "Logging in" progress is the app's
 * work, not a dialog for the user) to the tab screen, passes over the notification-permission request, and prints
 * the screen that the named tab opens.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class StartWithTabTest {

    static {
        System.setProperty("start.login", "demo@localhost:demo");
        System.setProperty("start.wait", "10");
        System.setProperty("start.tab", "News");
    }

    @Test
    public void signsInAndOpensTheNamedTab() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<Activity> shown = new AppStart(new PrintStream(printed, true), Files.createTempDirectory("start").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.veldefen.ui.splash.SplashScreenActivity"), 3);

        List<String> screens = new ArrayList<>();
        for (Activity a : shown) {
            screens.add(a.getClass().getSimpleName());
        }
        assertEquals(List.of("SplashScreenActivity", "LoginActivity", "EditableTabActivity", "NewsListActivity"), screens);
        String out = printed.toString();
        assertTrue(out, out.contains("== system request: android.content.pm.action.REQUEST_PERMISSIONS"));
        assertTrue(out, out.contains("TextView #tabLabel \"FX\""));
        // News sits in a further row of tabs: the drawer opens, then the news list shows its headlines
        String news = out.substring(out.indexOf("== drawer of tabs opened"));
        assertTrue(out, news.contains("== tab News:") && news.contains("Euro / US Dollar"));
    }
}
