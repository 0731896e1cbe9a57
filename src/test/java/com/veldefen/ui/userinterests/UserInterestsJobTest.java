/*
 * Checks that the interests screen lists one row per interest of the signed-in user's
 * configuration and that saving with CRYPTO switched off stores it among the hidden tabs. The test
 * builds UserInterestsActivity, turns the CRYPTO row's switch off and the screen's interests
 * switch on, and clicks save. It idles the main looper, reads the "user_interests_hidden_tabs" set
 * from ApplicationConfigStore's preferences, and expects the next started screen to be
 * EditableTabActivity.
 */
package com.veldefen.ui.userinterests;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import java.util.Set;
import unnamed.ApplicationConfigStore;
import unnamed.ViewIds;

/**
 * The interests screen lists the interests of the user's configuration; saving with one interest switched off
 * stores that interest's tabs as hidden and goes back to the tab screen.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInterestsJobTest {

    @Test
    public void interestSwitchedOffHidesItsTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The demo user is signed in before the screen is built, since the rows come from that
        // user's configuration.
        SignedInApp.demoUser();

        UserInterestsActivity screen = Robolectric.buildActivity(UserInterestsActivity.class,
                new Intent(app, UserInterestsActivity.class)).setup().get();
        LinearLayout rows = screen.findViewById(ViewIds.interestsContainer);
        assertEquals("one row per interest of the user's configuration", 4, rows.getChildCount());
        // Rows carry their interest name as tag; each row's first child is its switch.
        LinearLayout crypto = rows.findViewWithTag("CRYPTO");
        ((Switch) crypto.getChildAt(0)).setChecked(false);
        ((Switch) screen.findViewById(ViewIds.interestsSwitch)).setChecked(true);
        screen.findViewById(ViewIds.saveButton).performClick();
        // Runs the work the save posts, so the preferences hold the saved set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The null default makes a missing set fail the next assertion, rather than throw.
        Set<String> hidden = new ApplicationConfigStore(app).getPreferences()
                .getStringSet("user_interests_hidden_tabs", null);
        assertTrue(String.valueOf(hidden), hidden != null && hidden.contains("CRYPTO") && !hidden.contains("FX"));
        assertEquals(EditableTabActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
