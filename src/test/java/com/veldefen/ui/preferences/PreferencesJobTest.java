/*
 * Opens the app settings screen as the signed-in demo user and checks that its window background
 * is the colour the theme's windowBackground resolves to. It then clicks the streaming row like a
 * user would. The test checks the streaming and polling checkboxes, the flags stored in the
 * account preferences, and polls until the session status reaches 1.
 */
package com.veldefen.ui.preferences;

import com.veldefen.start.SignedInApp;
import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AccountPreferences;

/**
 * Choosing streaming quotes in the settings (the signed-in session starts polling) stores the streaming mode in
 * the user's settings (polling and automatic off) and switches the quote session to streaming.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesJobTest {

    @Test
    public void streamingChoiceIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInApp.demoUser();

        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class,
                new Intent(app, AppPreferences.class)).setup().get();
        // With resolveRefs true, resolveAttribute follows references to the final value in data.
        // Casting the decor background to ColorDrawable requires the theme to set a plain colour.
        android.util.TypedValue skinBackground = new android.util.TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.windowBackground, skinBackground, true);
        assertEquals("the window takes the skin's theme", skinBackground.data,
                ((android.graphics.drawable.ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor());
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        // -1 marks "not found" and is checked after the loop.
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.streamingPref) {
                position = i;
            }
        }
        assertTrue("the settings list the streaming choice", position >= 0);
        // The click goes through the list as a user's tap would; the idle then runs the change
        // handling it queues.
        list.performItemClick(rows.getView(position, null, list), position, rows.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.streamingPref.isChecked());
        // Picking streaming is expected to clear the polling choice as well.
        assertEquals(false, screen.pollingPref.isChecked());
        // The stored flags are read with defaults opposite to the expected values, so a missing
        // key fails the assertion instead of passing.
        android.content.SharedPreferences saved = new AccountPreferences(screen, screen.getServices().getSettings()).getPrefs();
        assertTrue(saved.getBoolean("COMMUNICATION_STREAMING", false));
        assertEquals(false, saved.getBoolean("COMMUNICATION_POLLING", true));
        // waitFor returns whether the condition became true within 10 seconds, which lets the
        // timeout fail the assertion.
        assertTrue("timed out", SignedInApp.waitFor(() -> screen.getServices().getGlobalState().getSessionStatus() == 1, 10000));
    }
}
