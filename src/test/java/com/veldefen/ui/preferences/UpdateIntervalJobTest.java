/*
 * Drives the settings screen under Robolectric. It first grants the signed-in session three extra
 * rights on top of its existing instruments, then works through three list preferences. For each
 * one it taps the row, picks an item in the dialog, and checks the row's summary and the value
 * stored for it. choose opens and answers the dialog, and summary reads the row's summary view.
 * Both find the row through position, which matches adapter items by identity. The main looper is
 * idled after every click, so the dialog's showing and its dismissal run before anything is read.
 */
package com.veldefen.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AccountPreferences;
import unnamed.BaseTradingSession;

/**
 * Settings' list rows: "Update interval" (the signed-in session polls), "Show instruments as" and the calendar's
 * "Update". Each row opens its list; the value chosen shows in the row, is stored and used.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateIntervalJobTest {

    @Test
    public void chosenValuesAreShownAndUsed() throws Exception {
        SignedInApp.demoUser();
        // the rights behind which the calendar section and "Show instruments as" sit, granted by the test
        BaseTradingSession session = ((AbstractBaseApplication) RuntimeEnvironment.getApplication()).getCurrentSession();
        // Copies the session's current instruments into a new list, so the three rights are added
        // to them rather than replacing them.
        List<Object> rights = new ArrayList<Object>(session.getInstruments());
        rights.addAll(Arrays.asList("com.veldefen.calendar", "com.veldefen.modify_calendar", "com.veldefen.show_instrument_as"));
        session.setInstruments(rights);
        // The screen is built only after setInstruments, so the rows gated by those rights are set
        // up with them present.
        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class).setup().get();
        // Wraps the screen's settings so stored values can be read back independently of the
        // screen.
        AccountPreferences prefs = new AccountPreferences(screen, screen.getServices().getSettings());

        // Item index 2 is labelled "5 seconds" in the dialog, while the row's summary shows the
        // shorter "5 sec".
        assertEquals("5 sec", choose(screen, screen.pollingIntervalPref, 2, "5 seconds"));
        // Stored as an int number of seconds; the default of 0 makes an absent key fail rather
        // than pass.
        assertEquals(5, prefs.getPrefs().getInt("COMMUNICATION_POLLING_INTERVAL", 0));
        // The global state holds the interval in milliseconds: 5 × 1000 = 5000.
        assertEquals(5000L, screen.getServices().getGlobalState().getUpdateInterval());

        assertEquals("Name", summary(screen, screen.showInstrumentAsPref));
        assertEquals("Symbol", choose(screen, screen.showInstrumentAsPref, 1, "Symbol"));
        // The chosen item at index 1 is stored as the string "1", not as its label "Symbol".
        assertEquals("1", prefs.getPrefs().getString("show_instrument_as", null));

        assertEquals("Never", summary(screen, screen.listUpdateCalendarPref));
        assertEquals("Ask each time", choose(screen, screen.listUpdateCalendarPref, 1, "Ask each time"));
        assertEquals("1", prefs.getPrefs().getString("ask_update_calendar", null));
    }

    /** Taps the row of pref, checks the label of item in the app's themed list dialog, taps it; the row's summary. */
    private static String choose(AppPreferences screen, Preference pref, int item, String label) {
        ListView rows = screen.getListView();
        // Fails with the preference's key if the row is not among the adapter's items.
        int position = position(rows.getAdapter(), pref);
        // Clicks a freshly built row view, passing the position as both position and id, just as a
        // tap does.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recently shown dialog; anything other than an androidx AlertDialog makes
        // the cast throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // Checking the label before clicking makes a shifted or reordered list fail here, instead
        // of silently storing a different value.
        assertEquals(label, ((TextView) list.getAdapter().getView(item, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        // Idling lets the choice be stored and the row's summary refresh before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return summary(screen, pref);
    }

    private static String summary(AppPreferences screen, Preference pref) {
        ListView rows = screen.getListView();
        int position = position(rows.getAdapter(), pref);
        // Builds the row view from the adapter rather than reading a visible child, so a row
        // scrolled off screen can still be read.
        TextView summary = rows.getAdapter().getView(position, null, rows).findViewById(android.R.id.summary);
        return summary.getText().toString();
    }

    private static int position(ListAdapter adapter, Preference pref) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, so only the exact Preference instance shown on the screen
            // matches.
            if (adapter.getItem(i) == pref) {
                return i;
            }
        }
        throw new AssertionError(pref.getKey() + " is not shown");
    }
}
