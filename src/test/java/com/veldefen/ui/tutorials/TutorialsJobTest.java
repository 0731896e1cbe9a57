package com.veldefen.ui.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppNavigation;

/**
 * Tutorials, as the tab opens them ("root"): the catalog's categories are listed; a category opens its videos, and a
 * video plays its page in the screen's web view.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialsJobTest {

    @Test
    public void categoryThenVideo() throws Exception {
        SignedInApp.demoUser();
        Intent root = new Intent(RuntimeEnvironment.getApplication(), TutorialsActivity.class)
                .putExtra("com.veldefen.tutorials.path", "root");
        TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class, root).setup().get();
        assertEquals("Alerts", tap(tutorials.list, 2));

        Intent alerts = shadowOf(tutorials).getNextStartedActivity();
        TutorialsActivity category = Robolectric.buildActivity(TutorialsActivity.class, alerts).setup().get();
        assertEquals("Creating an alert", tap(category.list, 0));
        assertEquals(View.VISIBLE, category.webView.getVisibility());
        String page = shadowOf(category.webView).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/tutorials/alerts-1.html"));

        // back returns to the videos; after a second video's page loads, back returns to them again, not to the first
        // (the platform keeps the pages loaded in the web view's history; Robolectric's web view keeps none)
        shadowOf(category.webView).pushEntryToHistory(page);
        category.onBackPressed();
        assertEquals(View.VISIBLE, category.list.getVisibility());
        shadowOf(category.webView).performSuccessfulPageLoadClientCallbacks();
        assertEquals("The alert manager", tap(category.list, 1));
        shadowOf(category.webView).pushEntryToHistory(shadowOf(category.webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        category.onBackPressed();
        assertEquals(View.VISIBLE, category.list.getVisibility());
    }

    /** Taps the row at {@code position} and returns the name it shows (in the app's text colour). */
    private static String tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // in the app's text colour, readable on its background
        assertEquals(AppNavigation.getAppState().getTextColor(), ((TextView) row.findViewById(android.R.id.text1)).getCurrentTextColor());
        assertEquals(AppNavigation.getAppState().getTextColor(), ((TextView) row.findViewById(android.R.id.text2)).getCurrentTextColor());
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }
}
