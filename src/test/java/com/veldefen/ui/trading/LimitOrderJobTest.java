package com.veldefen.ui.trading;

import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.views.GradusView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.TradingSessionManager2;

/** On the local MT4 demo account, the order screen's entry form sends a buy limit below the market: a pending order. */
@RunWith(RobolectricTestRunner.class)
public class LimitOrderJobTest {

    static {
        System.setProperty("start.wait", "2000");
    }

    @Test
    public void entryOrderBecomesAPendingOrder() throws Exception {
        TradingSessionManager2 session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        int quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"))
                .getBasicQuote().getInstrumentId();
        Intent intent = new Intent(app, OrderActivity.class).putExtra("com.veldefen.quote", quote)
                .putExtra("com.veldefen.order_type", OrderType.ENTRY).putExtra("order_side", OrderSide.BUY);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<GradusView> fields = new ArrayList<>();
        shown(order.findViewById(2), fields);
        System.err.println("DIAG fields " + fields.size());
        for (GradusView g : fields) System.err.println("DIAG field " + ((EditText) g.getChildAt(0)).getText() + " min=" + g.minValue + " max=" + g.maxValue);
        // the user types 0.3 lots at 1.05 (below the market's 1.08)
        ((EditText) fields.get(0).getChildAt(0)).setText("0.3");
        ((EditText) fields.get(1).getChildAt(0)).setText("1.05");
        order.actionButton.performClick();
        await(() -> !session.getBridge().getOrdersCache2().getOrdersBySymbol("EURUSD").isEmpty());
        Order pending = session.getBridge().getOrdersCache2().getOrdersBySymbol("EURUSD").get(0);
        assertEquals(com.veldefen.trade.commons.order.OrderType.LIMIT, pending.getOrderType());
        assertEquals(0.3, pending.getAmount(), 0);
        assertEquals(1.05, pending.getPrice(), 1e-9);
    }

    /** The number fields the user sees, in screen order. */
    private static void shown(View view, List<GradusView> fields) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof GradusView) {
            fields.add((GradusView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), fields);
        }
    }
}
