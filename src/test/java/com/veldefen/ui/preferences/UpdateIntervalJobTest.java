package com.veldefen.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppPreferences2;

/**
 * Settings, "Update interval" (the signed-in session polls): the row opens the list of intervals, and the one
 * chosen shows in the row, is stored and set on the quote session.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateIntervalJobTest {

    @Test
    public void chosenIntervalIsShownAndUsed() throws Exception {
        SignedInApp.demoUser();
        AppPreferences screen = Robolectric.buildActivity(AppPreferences.class).setup().get();
        ListView rows = screen.getListView();
        ListAdapter adapter = rows.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.pollingIntervalPref) {
                position = i;
            }
        }
        rows.performItemClick(adapter.getView(position, null, rows), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();

        // the app's themed list dialog
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView intervals = dialog.getListView();
        assertEquals("5 seconds", ((TextView) intervals.getAdapter().getView(2, null, intervals)).getText().toString());
        intervals.performItemClick(intervals.getAdapter().getView(2, null, intervals), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        TextView summary = adapter.getView(position, null, rows).findViewById(android.R.id.summary);
        assertTrue(summary.getText().toString(), summary.getText().toString().startsWith("5"));
        assertEquals(5, new AppPreferences2(screen, screen.getServices().getSettings()).getPrefs()
                .getInt("COMMUNICATION_POLLING_INTERVAL", 0));
        assertEquals(5000L, screen.getServices().getGlobalState().getUpdateInterval());
    }
}
