package com.veldefen.ui.trading;

import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.detail.DetailActivity;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import java.time.Duration;
import java.time.Year;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppNavigation;
import unnamed.LimitOrderView;
import unnamed.OrderDialogFragment;
import unnamed.OrderEntryPanel;
import unnamed.Quote2;
import unnamed.AccountTradingSession;

/** On the local MT4 demo account, a pending order's detail screen shows the order (no stop price yet, the time it was
 * placed) and offers "add stop", which opens AddRelatedOrderActivity
 * with the stop form for that order; submitted, the order keeps its entry price and carries the stop (then a limit likewise). */
@Category(SignedIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AddRelatedOrderJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void addStopAndLimitToThePendingOrder() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        Quote2 workspace = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        Intent entry = new Intent(app, OrderActivity.class).putExtra("com.veldefen.quote", workspace.getBasicQuote().getInstrumentId())
                .putExtra("com.veldefen.order_type", OrderType.ENTRY).putExtra("order_side", OrderSide.BUY);
        ActivityController<OrderActivity> orderScreen = Robolectric.buildActivity(OrderActivity.class, entry).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) LimitOrderJobTest.shown(orderScreen.get()).get(0).getChildAt(0)).setText("0.2");
        ((EditText) LimitOrderJobTest.shown(orderScreen.get()).get(1).getChildAt(0)).setText("1.05");
        orderScreen.get().actionButton.performClick();
        await(() -> !session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").isEmpty());
        Order pending = session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0);

        // the orders list's way in: the order's detail screen, then its "add stop" button
        AppNavigation.openOrder(pending, orderScreen.get(), workspace.getBasicQuote(), app.getCurrentSession().getTradingClientOf());
        ActivityController<DetailActivity> detailScreen = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(orderScreen.get()).getNextStartedActivity()).setup().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the order's details: no stop yet, placed today
        List<String> details = SignedInApp.texts(detailScreen.get().getWindow().getDecorView());
        assertEquals(details.toString(), "N/A", details.get(details.indexOf("Stop price") + 1));
        assertTrue(details.toString(), details.get(details.indexOf("Order time") + 1).contains(String.valueOf(Year.now().getValue())));
        detailScreen.get().infoFragment.orderView.stopButton.performClick();
        Intent adding = shadowOf(detailScreen.get()).getNextStartedActivity();
        assertEquals(AddRelatedOrderActivity.class.getName(), adding.getComponent().getClassName());

        ActivityController<AddRelatedOrderActivity> addScreen = Robolectric.buildActivity(AddRelatedOrderActivity.class, adding).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the form's title names it; its Stop label reads on the page; typed text in a focused field keeps its colour
        android.view.View stopForm = addScreen.get().getWindow().getDecorView();
        assertTrue(SignedInApp.texts(stopForm).toString(), SignedInApp.texts(stopForm).contains("Add Stop loss order"));
        assertTrue(SignedInApp.contrast((TextView) SignedInApp.find(stopForm, "Stop")) >= 3);
        EditText amount = (EditText) LimitOrderJobTest.shown(addScreen.get()).get(0).getChildAt(0);
        int typed = amount.getCurrentTextColor();
        amount.requestFocus();
        assertEquals(typed, amount.getCurrentTextColor());
        // the stop form for the order: its amount (the order's 0.2) above the stop distance (50 pips to start)
        assertEquals("0.20", ((EditText) LimitOrderJobTest.shown(addScreen.get()).get(0).getChildAt(0)).getText().toString());
        assertEquals("50.00", ((EditText) LimitOrderJobTest.shown(addScreen.get()).get(1).getChildAt(0)).getText().toString());
        // submitted: the order keeps its entry price and carries a stop 50 pips below it
        addScreen.get().actionButton.performClick();
        await(() -> session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0).getStopOrder() != null);
        Order stopped = session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0);
        assertEquals(1.05, stopped.getPrice(), 1e-9);
        assertEquals(1.045, stopped.getStopOrder().getPrice(), 1e-9);

        // "add limit" on the same screen: a limit 50 pips above, the stop stays
        detailScreen.get().infoFragment.orderView.limitButton.performClick();
        ActivityController<AddRelatedOrderActivity> limitScreen = Robolectric.buildActivity(AddRelatedOrderActivity.class,
                shadowOf(detailScreen.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        limitScreen.get().actionButton.performClick();
        await(() -> session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0).getLimitOrder() != null);
        Order limited = session.getBridge().getOrdersCache().getOrdersBySymbol("EURUSD").get(0);
        assertEquals(1.05, limited.getPrice(), 1e-9);
        assertEquals(1.055, limited.getLimitOrder().getPrice(), 1e-9);
        assertEquals(1.045, limited.getStopOrder().getPrice(), 1e-9);

        // editing that limit (the orders list's edit opens OrderActivity for it): its form starts at the limit, switched on
        ActivityController<OrderActivity> editScreen = Robolectric.buildActivity(OrderActivity.class, OrderActivity.createIntent(
                limited.getLimitOrder(), workspace.getBasicQuote(), app.getCurrentSession().getTradingClientOf())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OrderEntryPanel form = ((LimitOrderView) ((OrderDialogFragment) editScreen.get().getSupportFragmentManager()
                .findFragmentByTag("OrderDialogFragment")).orderView).orderController;
        assertTrue(form.isPriceAuto());
        assertEquals(1.055, form.getPrice2(), 1e-9);
        editScreen.pause().stop().destroy();
        limitScreen.pause().stop().destroy();
        addScreen.pause().stop().destroy();
        detailScreen.pause().stop().destroy();
        orderScreen.pause().stop().destroy();
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }
}
