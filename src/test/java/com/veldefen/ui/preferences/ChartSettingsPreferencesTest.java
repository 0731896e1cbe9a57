package com.veldefen.ui.preferences;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import com.veldefen.start.AppStart;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.LoginActivity;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;

/**
 * The chart settings screen: switching the grid lines off is stored where the chart reads it when it builds its
 * renderer (ChartLoadTask: the user's preferences, "show_chart_grid_lines").
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class ChartSettingsPreferencesTest {

    @Test
    public void gridLinesSwitchIsSavedForTheChart() throws Exception {
        // Signed in on the login screen that the splash leads to, with the local login server's user.
        Intent splash = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.veldefen.ui.splash.SplashScreenActivity");
        Activity first = new AppStart(new PrintStream(OutputStream.nullOutputStream()),
                Files.createTempDirectory("chartprefs").toFile()).run(splash, 0).get(0);
        Intent next = shadowOf(first.getApplication()).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                next != null ? next : shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        long deadline = System.currentTimeMillis() + 60000;
        while (shadowOf(login.getApplication()).peekNextStartedActivity() == null
                && shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        SharedPreferences chartReads = UserWorkspaceStore.getUserPreferences(app, app.getCurrentSession().getSettings());
        assertTrue("grid lines are on by default", chartReads.getBoolean("show_chart_grid_lines", true));

        ChartSettingsPreferences screen = Robolectric.buildActivity(ChartSettingsPreferences.class).setup().get();
        Preference gridLines = screen.findPreference("showChartGridLines");
        assertTrue(gridLines.isEnabled());
        // What toggling the row's switch hands to the preference.
        assertTrue(gridLines.getOnPreferenceChangeListener().onPreferenceChange(gridLines, Boolean.FALSE));

        assertFalse(UserWorkspaceStore.getUserPreferences(app, app.getCurrentSession().getSettings())
                .getBoolean("show_chart_grid_lines", true));
    }
}
