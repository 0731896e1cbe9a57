/*
 * Shows a new-provider TradingProviderDialog in a Robolectric activity and checks three things.
 * Its dialog must be showing, tapping demo then live must leave environment code 1, and recreating
 * the activity must remove the fragment and leave no dialog showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog in which a trading provider is added or edited, and the same when the screen that shows it is rotated.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingProviderDialogTest {

    @Test
    public void opensWithItsForm() {
        TradingProviderDialog dialog = shown(Robolectric.buildActivity(FragmentActivity.class).setup());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void liveTappedAfterDemoPicksLive() {
        TradingProviderDialog dialog = shown(Robolectric.buildActivity(FragmentActivity.class).setup());
        // Demo is tapped first so the check shows that the later tap wins rather than a default
        // choice.
        dialog.view.findViewById(ViewIds.demoRadio).performClick();
        dialog.view.findViewById(ViewIds.liveRadio).performClick();
        // 1 is the code the dialog reports once live has been picked last.
        assertEquals(1, dialog.getEnvironmentCode());
    }

    @Test
    public void aRotatedScreenClosesTheDialogItCannotReportFromInsteadOfCrashing() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        shown(screen);

        // After recreating the activity, idling the looper lets any pending fragment removal run
        // before the checks.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("TradingProviderDialog"));
        // Every dialog Robolectric saw shown, including the one from before recreation, must now
        // be closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /** A new provider's dialog, shown on the screen. */
    private static TradingProviderDialog shown(ActivityController<FragmentActivity> screen) {
        // Null in the first and last arguments and a callback taking a previous and an updated
        // value that does nothing.
        TradingProviderDialog dialog = new TradingProviderDialog(null, (previous, updated) -> { }, null);
        dialog.show(screen.get().getSupportFragmentManager(), "TradingProviderDialog");
        // Idles the main looper so the show transaction commits and the dialog exists before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
