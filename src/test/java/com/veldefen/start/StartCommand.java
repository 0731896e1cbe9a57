package com.veldefen.start;

import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.veldefen.host.ShadowSdkSandboxActivityAuthority;
import com.veldefen.host.ShadowTabChildActivity;

/**
 * The README's start command (not part of the test suite: its name has no "Test"):
 * mvn -q test -Dtest=StartCommand [-Dstart.activity=CLASS] [-Dstart.extras=key=value,...] [-Dstart.hops=N]
 *     [-Dstart.wait=SECONDS] [-Dstart.login=USER:PASSWORD]   (signs in on the login screen, e.g. demo@localhost:demo)
 *     [-Dstart.tab=NAME]   (on the tab screen, taps the tab with that label or key and shows the screen it opens)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class})
public class StartCommand {

    @Test
    public void start() throws Exception {
        String activity = System.getProperty("start.activity", "com.veldefen.ui.splash.SplashScreenActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        File pngs = new File(System.getProperty("start.out", "start-out"));
        new AppStart(System.out, pngs).run(intent, Integer.getInteger("start.hops", 1));
    }
}
