/*
 * Checks that clicking the logo in the settings screen's action bar starts the about screen, and
 * that the about screen shows the app name from resources in its name view.
 */
package com.veldefen.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AppAbout;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.ViewIds;

/** Settings: a tap on the app's logo in the settings screen's action bar opens the about screen. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutFromSettingsJobTest {

    @Test
    public void logoOpensAbout() throws Exception {
        // Only the demo user setup is needed here; its return value is not used.
        SignedInApp.demoUser();
        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class).setup().get();
        screen.findViewById(ViewIds.action_bar_logo_image).performClick();

        // Returns the intent recorded for the click, or null; a null intent makes getComponent
        // throw and fail the test.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppAbout.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed to build the about screen, as the system would when
        // starting it.
        AppAbout about = Robolectric.buildActivity(AppAbout.class, next).setup().get();
        assertEquals(about.getString(com.veldefen.stocks.R.string.app_name),
                ((TextView) about.findViewById(ViewIds.about_app_name)).getText().toString());
    }
}
