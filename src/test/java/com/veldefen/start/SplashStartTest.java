/*
 * Runs the manifest's Application and the splash screen through AppStart with one hop allowed,
 * printing nowhere and writing PNGs to a temporary directory. It checks that the splash leads to
 * exactly one further screen, which must be one of four screens the app may show next.
 */
package com.veldefen.start;

import org.junit.experimental.categories.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app starts as the start command starts it: the manifest's Application, then the launcher, which loads the
 * configuration from the local servers and leads to the screen the app shows next.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashStartTest {

    @Test
    public void splashLeadsToItsNextScreen() throws Exception {
        assertEquals("com.veldefen.ui.VeldeFenApplication", RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        File pngs = Files.createTempDirectory("start").toFile();
        // With hops of 1, run's loop covers i = 0 and i = 1, so shown holds the splash and at most
        // the one screen it starts.
        List<Activity> shown = new AppStart(new PrintStream(OutputStream.nullOutputStream()), pngs).run(intent, 1);

        assertEquals("com.veldefen.ui.splash.SplashScreenActivity", shown.get(0).getClass().getName());
        assertEquals("the splash starts its next screen", 2, shown.size());
        String next = shown.get(1).getClass().getName();
        // Any of these four screens passes, so the test does not fix which one the splash chooses.
        assertTrue(next, next.equals("com.veldefen.ui.LoginActivity")
                || next.equals("com.veldefen.ui.login.DisclaimerActivity")
                || next.equals("com.veldefen.ui.views.editableTabs.EditableTabActivity")
                || next.equals("com.veldefen.ui.userinterests.UserInterestsActivity"));
    }
}
