package com.veldefen.ui.trading;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.start.SignedInApp;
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
import org.robolectric.android.controller.ActivityController;
import unnamed.AccountTradingSession;

/** On the local MT4 demo account, the order screen's entry form (the ticket's Entry, its price in the instrument's
 * decimals) sends a buy limit below the market (a pending order), and the same screen opened for that order moves its
 * price. */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
public class LimitOrderJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void entryOrderBecomesAPendingOrder() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        int quote = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"))
                .getBasicQuote().getInstrumentId();
        Intent intent = new Intent(app, OrderActivity.class).putExtra("com.veldefen.quote", quote)
                .putExtra("com.veldefen.order_type", OrderType.MARKET).putExtra("order_side", OrderSide.BUY);
        ActivityController<OrderActivity> orderScreen = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity order = orderScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the user picks Entry on the ticket: the price keeps EURUSD's five decimals
        SignedInApp.tap(SignedInApp.find(order.getWindow().getDecorView(), "Entry"));
        List<GradusView> fields = shown(order);
        String price = ((EditText) fields.get(1).getChildAt(0)).getText().toString();
        assertTrue(price, price.matches("1\\.\\d{5}"));
        // the user types 0.3 lots at 1.05 (below the market's 1.08)
        ((EditText) fields.get(0).getChildAt(0)).setText("0.3");
        ((EditText) fields.get(1).getChildAt(0)).setText("1.05");
        order.actionButton.performClick();
        await(() -> !session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").isEmpty());
        Order pending = session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0);
        assertEquals(com.veldefen.trade.commons.order.OrderType.LIMIT, pending.getOrderType());
        assertEquals(0.3, pending.getAmount(), 0);
        assertEquals(1.05, pending.getPrice(), 1e-9);

        // the pending order opened again from the orders list: the user moves its price to 1.04
        ActivityController<OrderActivity> editScreen = Robolectric.buildActivity(OrderActivity.class,
                OrderActivity.createIntent(pending, order.workspace, app.getCurrentSession().getTradingClientOf())).setup();
        OrderActivity edit = editScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fields = shown(edit);
        ((EditText) fields.get(1).getChildAt(0)).setText("1.04");
        edit.actionButton.performClick();
        await(() -> Math.abs(session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0).getPrice() - 1.04) < 1e-9);
        editScreen.pause().stop().destroy();
        orderScreen.pause().stop().destroy();
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** A price field bounded 5 to 20: a digit typed before its 5 gives 15, and a 1 left in it is raised to 5. */
    @Test
    public void boundedFieldTakesAnInsertAndClampsOnLeaving() {
        GradusView field = new GradusView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        field.setMinValue(5);
        field.setMaxValue(20);
        field.setInputText("5");
        field.inputField.getText().insert(0, "1");
        assertEquals("15", field.inputField.getText().toString());
        field.setInputText("1");
        field.inputField.getOnFocusChangeListener().onFocusChange(field.inputField, false);
        assertEquals(5.0, field.getValue(), 0);
    }

    /** The number fields the screen shows, in screen order. */
    public static List<GradusView> shown(OrderActivity screen) {
        List<GradusView> fields = new ArrayList<>();
        shown(screen.getWindow().getDecorView(), fields);
        return fields;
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
