/*
 * Builds a TradePositionAdapter in a Robolectric activity with a single position whose first
 * argument is null, draws its row, and checks that the summary shows the position's two prices.
 * Tapping the row's action button must show a toast instead of calling the listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A position row is drawn, and its action button answered, also for a position without instrument information. */
@RunWith(RobolectricTestRunner.class)
public class TradePositionAdapterTest {

    @Test
    public void positionWithoutInstrumentShowsItsPricesAndIsNotTraded() {
        // Sets the static current session before the activity and the service chain are built.
        AbstractBaseApplication.currentSession = new ChartStyle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        // The service is built on a session manager that gets the application in both of its
        // arguments, and nulls for its other three parts.
        TradePositionAdapter adapter = new TradePositionAdapter(activity,
                new TradingAccountService(new TradingSessionManager(app, app), null, null, null));
        // A listener that fails the test if called, so the click below must be answered inside the
        // adapter.
        adapter.setListener(position -> { throw new AssertionError("an unknown instrument is not traded"); });
        // Null first argument, side BUY, and the prices 1.25 and 1.5 that the summary must
        // contain.
        adapter.setItems(Collections.singletonList(
                new PositionInfoWrapper(null, "7", OrderSide.BUY, 1, 1.25, 1.5, null, 0, 0, 0, 0, null)));

        // Passing no view to reuse asks the adapter for a new row.
        View row = adapter.getView(0, null, null);
        String summary = ((TextView) row.findViewById(ViewIds.summaryText)).getText().toString();
        assertTrue(summary, summary.contains("1.25") && summary.contains("1.5"));
        // The click is answered with the toast text checked below rather than a call to the
        // listener.
        row.findViewById(ViewIds.actionButton).performClick();
        assertEquals("Instrument is not tradable", ShadowToast.getTextOfLatestToast());
    }
}
