/*
 * Stores an e-mail recipient as the default from one alert's recipients screen, then opens a
 * second alert and checks that its recipients screen is already filled in. A single helper is used
 * for both trips: it goes from the alert manager to the alert editor and presses the notification
 * button, building each started activity by hand from its parent's shadow. The stored default
 * contacts, read through ContactRepository, are the only state shared between the two trips.
 */
package com.veldefen.ui.alert.notificationpanel;

import com.veldefen.start.SignedInApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.start.SignedIn;
import com.veldefen.stocks.R;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.AlertActivity;
import com.veldefen.ui.alert.AlertManagerActivity;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppNavigation;
import unnamed.ContactRepository;
import unnamed.ViewIds;

/** The alert recipients screen saves its e-mail recipient as the default; the next alert's recipients screen starts with it. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultRecipientsJobTest {

    @Test
    public void savedRecipientIsTheNextAlertsRecipient() throws Exception {
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        // The helper reads the current session, so sign-in has to happen first.
        SignedInApp.signIn();

        Activity recipients = openRecipients(app);
        recipients.findViewById(R.id.addContactButton).performClick();
        // getLatestDialog returns the dialog the add button just showed, and the cast to the
        // androidx AlertDialog gives access to its list view.
        ListView picker = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The pause lets the dialog's list lay out, so getChildAt(0) is a row and not null.
        SignedInApp.settle(300);
        picker.performItemClick(picker.getChildAt(0), 0, 0);                 // an e-mail recipient
        // Choosing the e-mail kind brings up the contactEmail field, so the screen is given time
        // to show it before typing.
        SignedInApp.settle(300);
        ((EditText) recipients.findViewById(R.id.contactEmail)).setText("desk@example.com");
        recipients.findViewById(ViewIds.saveButton).performClick();           // save as default
        // Saving runs in the background, so this polls for up to 10 s until the stored list exists
        // before its first entry is read.
        SignedInApp.waitFor(() -> ContactRepository.loadDefaultContacts(app) != null, 10000);
        // Only the first stored contact is checked, which is the one just added.
        assertEquals("desk@example.com", ContactRepository.loadDefaultContacts(app).get(0).getEmail());
        Activity next = openRecipients(app);                                   // the next alert starts with it
        assertEquals("desk@example.com", ((TextView) next.findViewById(R.id.contactEmail)).getText().toString());
    }

    /** A new alert for EURUSD from the alert manager, then its notification button. */
    private static Activity openRecipients(AbstractBaseApplication app) throws Exception {
        // Each call builds a new manager and a new editor, so the second trip shares no activity
        // with the first, only the stored defaults.
        Activity manager = Robolectric.buildActivity(AlertManagerActivity.class).setup().get();
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", app.getCurrentSession().getGlobalState());
        AppNavigation.openAlertsForItem(eurusd, manager, null, null, app.getCurrentSession().getStreamHandler(), null);
        Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        // The pause lets the new editor finish loading before its notification button is pressed.
        SignedInApp.settle(500);
        alert.findViewById(R.id.notificationButton).performClick();
        // The recipients screen is built from the intent that the notification button started, and
        // it is returned to the caller after setup().
        return Robolectric.buildActivity(AlertRecipientsActivity.class, shadowOf(alert).getNextStartedActivity()).setup().get();
    }
}
