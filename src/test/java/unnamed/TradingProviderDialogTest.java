package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The dialog in which a trading provider is added or edited.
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
}
