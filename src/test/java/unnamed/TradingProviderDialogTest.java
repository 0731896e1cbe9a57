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
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        TradingProviderDialog dialog = new TradingProviderDialog(null, (previous, updated) -> { }, null);
        dialog.show(screen.get().getSupportFragmentManager(), "TradingProviderDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void liveTappedAfterDemoPicksLive() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        TradingProviderDialog dialog = new TradingProviderDialog(null, (previous, updated) -> { }, null);
        dialog.show(screen.get().getSupportFragmentManager(), "TradingProviderDialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.view.findViewById(ViewIds.demoRadio).performClick();
        dialog.view.findViewById(ViewIds.liveRadio).performClick();
        assertEquals(1, dialog.getEnvironmentCode());
    }

    @Test
    public void aRotatedScreenClosesTheDialogItCannotReportFromInsteadOfCrashing() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new TradingProviderDialog(null, (previous, updated) -> { }, null)
                .show(screen.get().getSupportFragmentManager(), "TradingProviderDialog");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("TradingProviderDialog"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
