package com.veldefen.ui.preferences;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.Preference;
import com.veldefen.ui.AbstractBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.UserWorkspaceStore;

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
        SignedInApp.signIn();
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
