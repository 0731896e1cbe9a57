/*
 * Walks a signed-in session from the alert manager into the alert editor and on to the instruments
 * picker, then back again. Robolectric only records the intents that activities start, so each
 * screen is built by hand from the intent its parent's shadow holds. The picker's result is handed
 * back to the editor with receiveResult, and the editor's instruments text is then checked against
 * the returned quote id.
 */
package com.veldefen.ui.alert.conditionpanel;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertManagerActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppNavigation;
import unnamed.ViewIds;

/** From the alert editor, the instruments picker, its bar reading its title, lists the alert's instrument over the workspace's others; confirming hands the chosen ids back. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertEditInstrumentsJobTest {

    @Test
    public void pickerListsTheAlertsInstruments() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // Sign-in comes before any use of app.getCurrentSession(), whose global state and stream
        // handler every later step needs.
        SignedInApp.signIn();

        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        // Opening alerts from the manager only records a started intent on the manager's shadow,
        // and the next line builds the editor from it.
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        alert.findViewById(ViewIds.instrumentsButton).performClick();           // the editor's instruments button
        Intent pick = shadowOf(alert).getNextStartedActivity();
        // visible() attaches the picker's window so its lists lay out; rows reads getChildCount,
        // which would be zero for lists that were never laid out.
        AlertEditInstrumentsActivity picker = Robolectric.buildActivity(AlertEditInstrumentsActivity.class, pick).setup().visible().get();
        assertTrue("the bar reads its title", SignedInApp.texts(picker.findViewById(ViewIds.action_bar)).contains("Edit instruments"));
        assertEquals("[Euro / US Dollar]", rows(picker.findViewById(ViewIds.topList)));   // the alert's instrument
        assertEquals("[British Pound / US Dollar, US Dollar / Japanese Yen, Gold / US Dollar]",
                rows(picker.findViewById(ViewIds.bottomList)));                           // the rest of workspace FX

        picker.confirmButton.performClick();
        // The test pins this exact result code; the same code is passed on to the editor below.
        assertEquals(345, shadowOf(picker).getResultCode());
        // One id comes back, matching the single instrument in the top list.
        ArrayList<Integer> ids = shadowOf(picker).getResultIntent().getIntegerArrayListExtra("com.veldefen.quote_ids");
        assertEquals(1, ids.size());
        // The id is resolved through the stream handler's workspace, so the check is on the symbol
        // it names and not on a raw number.
        assertEquals("EURUSD", app.getCurrentSession().getStreamHandler().getWorkspace(ids.get(0)).getBasicQuote().getSymbol());
        // Passing the original pick intent lets the shadow match the result to the request the
        // editor made.
        shadowOf(alert).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Euro / US Dollar", ((TextView) alert.findViewById(ViewIds.instrumentsText)).getText().toString());
    }

    /**
     * Joins the rowLabel text of each laid-out child, in order, into List.toString form, for
     * example "[Euro / US Dollar]"; an empty list gives "[]", and rows that are not currently
     * attached are not counted.
     */
    private static String rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(ViewIds.rowLabel)).getText().toString());
        }
        return names.toString();
    }
}
