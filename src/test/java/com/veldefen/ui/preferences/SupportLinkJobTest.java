/*
 * Signs in as the demo user and grants the user-login feature by adding "com.veldefen.user_login"
 * to the session's instruments list. It then opens the settings screen and taps the contact row's
 * summary text. The test checks that the tap starts a view intent for the local support page.
 */
package com.veldefen.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseTradingSession;

/** Settings, for a user who holds the user-login feature: the contact row's support link opens the support page. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportLinkJobTest {

    @Test
    public void supportLinkOpensTheSupportPage() throws Exception {
        SignedInApp.demoUser();
        BaseTradingSession session = ((AbstractBaseApplication) RuntimeEnvironment.getApplication()).getCurrentSession();
        // The current list is copied, the feature string is added, and the list is set back on the
        // session before the screen is built, so the screen sees the feature.
        List<Object> rights = new ArrayList<Object>(session.getInstruments());
        rights.add("com.veldefen.user_login");
        session.setInstruments(rights);

        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class).setup().visible().get();
        Preference contact = screen.findPreference("PrefsContact");
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        // -1 marks "not found"; comparing by identity finds the exact contact preference found by
        // its key.
        int position = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == contact) {
                position = i;
            }
        }
        assertTrue("the settings list the contact row", position >= 0);
        View row = rows.getView(position, null, list);
        // The click goes to the summary text view itself, not to the whole row, because the link
        // sits in the summary.
        row.findViewById(android.R.id.summary).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page address is expected to be the local server's support path.
        assertEquals("http://localhost/support", opened.getDataString());
    }
}
