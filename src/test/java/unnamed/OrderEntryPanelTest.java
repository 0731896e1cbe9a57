/*
 * Builds an OrderEntryPanel on a Robolectric activity, changes its size step and checks that the
 * size stays as it was until a click on the increase button moves it by the new step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order panel's size picker takes a new step and keeps the size the order has. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryPanelTest {

    @Test
    public void sizeStepChangesTheStepAndKeepsTheSize() {
        // A ChartStyle is put in the static currentSession field before the activity and the panel
        // are built.
        AbstractBaseApplication.currentSession = new ChartStyle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        OrderEntryPanel panel = new OrderEntryPanel(activity, new InstrumentInformation(1, "EURUSD", "EUR/USD", 5, 4, 0.1),
                null, new TradingAccountService(new TradingSessionManager(app, app), null, null, null), true);

        // Changing the step leaves the current size of 0.1 as it was.
        panel.setSizeStep(0.5);
        assertEquals(0.1, panel.getSize(), 1e-9);
        // The click on the increase button goes through the size view's slider and gauge fields,
        // as a user's tap would.
        panel.sizeView.slider.gauge.increaseButton.performClick();
        // One step of 0.5 added to 0.1 gives 0.6. The 1e-9 delta absorbs the floating-point error
        // of that sum.
        assertEquals(0.6, panel.getSize(), 1e-9);
    }
}
