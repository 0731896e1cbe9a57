/*
 * Signs in a demo user, shows a TransactionDialogFragment for a EURUSD quote in a Robolectric
 * activity, then recreates the activity. It checks that no fragment is left under the tag and no
 * dialog is left showing.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.portfolio.model.Transaction;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The transaction ticket of a quote, shown as a dialog, when the screen that shows it is rotated.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class TransactionDialogFragmentTest {

    @Test
    public void aRotatedScreenClosesTheTicketItCannotReportFromInsteadOfCrashing() throws Exception {
        // The demo sign-in comes before the activity is built, so the ticket is created with a
        // signed-in user.
        SignedInApp.demoUser();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The instrument gets an id, a description and a lambda that returns 0, then a short
        // display name.
        WorkspaceInstrument eurusd = new WorkspaceInstrument("EURUSD|FX", "Euro / US Dollar", () -> 0);
        eurusd.setDisplayName("EURUSD");
        // Both listener methods do nothing, so the test sees only whether the ticket survives
        // recreation.
        new TransactionDialogFragment(new Quote2(eurusd), null, new TransactionDialogFragment.Listener() {
            public void onConfirmed(Transaction transaction) { }
            public void onCancel() { }
        }).show(screen.get().getSupportFragmentManager(), "TransactionDialog");
        // Idles the main looper so the ticket is actually showing before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating the activity stands in for a rotation; idling afterwards lets any removal of
        // the fragment run.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("TransactionDialog"));
        // Covers the ticket's dialog from before recreation as well as any shown after it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
