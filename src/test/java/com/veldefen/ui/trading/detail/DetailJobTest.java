package com.veldefen.ui.trading.detail;

import static org.junit.Assert.assertEquals;
import static com.veldefen.ui.trading.OrderEntryJobTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.AddRelatedOrderActivity;
import com.veldefen.ui.trading.ClosePositionActivity;
import com.veldefen.ui.trading.LimitOrderJobTest;
import com.veldefen.ui.trading.OrderActivity;
import com.veldefen.ui.trading.OrderEntryJobTest;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppNavigation;
import unnamed.Quote2;
import unnamed.TradingAccountService;
import unnamed.AccountTradingSession;
import unnamed.ViewIds;

/** On the local MT4 demo account, the detail screen opened for a position shows it (on a phone: its symbol, its rows and
 * under them its Close button), its Close opens the close screen, its Edit the form that sets the position's stop (shown
 * on the detail on return and as a row of its Related orders page, whose Close cancels it; one on the wrong side of the
 * market refused), and the detail screen closes itself when the position closes while it is open (its trade listener
 * hears the close); a pending order's detail, opened from its row on the Orders page, names the order by its id on its
 * bar, names its instrument and shows its whole price, and after its Modify order the new price. */
@Category(SignedIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone, which the page's rows must fit
@RunWith(RobolectricTestRunner.class)
public class DetailJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    /** The position detail opened for a position that is no longer stored (the app's process made anew) closes itself. */
    @Test
    public void positionDetailWithoutItsStoredPositionFinishes() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        Quote2 workspace = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        Intent opened = new Intent(app, DetailActivity.class).putExtra("com.veldefen.quote", workspace.getBasicQuote().getInstrumentId())
                .putExtra("itemId", 4711).putExtra("isPosition", true).putExtra("isOpen", true);
        assertTrue(Robolectric.buildActivity(DetailActivity.class, opened).create().get().isFinishing());
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** The position detail opened for an open position that the account no longer holds closes itself on resume. */
    @Test
    public void positionDetailOfAPositionNoLongerHeldFinishes() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        Quote2 workspace = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        PositionInfoWrapper gone = new PositionInfoWrapper(session.getBridge().getVisibleInstrument("EURUSD"), "999999", OrderSide.BUY,
                0.1, 1.08, null, 0, null, Double.NaN, 0, 0, 0);
        Intent opened = new Intent(app, DetailActivity.class).putExtra("com.veldefen.quote", workspace.getBasicQuote().getInstrumentId())
                .putExtra("itemId", service.getQuoteCache().addPosition(gone)).putExtra("isPosition", true).putExtra("isOpen", true);
        assertTrue(Robolectric.buildActivity(DetailActivity.class, opened).setup().get().isFinishing());
        service.getCore().destroyAll();
    }

    @Test
    public void positionDetailShowsThePositionAndFinishesWhenItCloses() throws Exception {
        AccountTradingSession session = OrderEntryJobTest.openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        Quote2 workspace = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("EURUSD"));
        Intent buy = new Intent(app, OrderActivity.class).putExtra("com.veldefen.quote", workspace.getBasicQuote().getInstrumentId())
                .putExtra("com.veldefen.order_type", OrderType.MARKET).putExtra("order_side", OrderSide.BUY);
        ActivityController<OrderActivity> orderScreen = Robolectric.buildActivity(OrderActivity.class, buy).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) LimitOrderJobTest.shown(orderScreen.get()).get(0).getChildAt(0)).setText("0.4");
        orderScreen.get().actionButton.performClick();
        await(() -> session.getBridge().getOrdersCache().getPositionsBySymbol("EURUSD").size() == 1);
        String track = session.getBridge().getOrdersCache().getPositionsBySymbol("EURUSD").get(0).getTrack();
        PositionInfoWrapper position = service.findPosition(session.getAccount(), track, "EURUSD");

        // the positions list's way in: AppNavigation.openPosition
        AppNavigation.openPosition(position, orderScreen.get(), workspace.getBasicQuote(), true, service, false);
        Intent opened = shadowOf(orderScreen.get()).getNextStartedActivity();
        ActivityController<DetailActivity> detailScreen = Robolectric.buildActivity(DetailActivity.class, opened).setup();
        DetailActivity detail = detailScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(track, detail.position.getTrack());
        assertEquals(0.4, detail.position.getAmount(), 0);
        // its pages (info, protection) under one tab strip
        View screen = detail.getWindow().getDecorView();
        assertEquals(1, tabStrips(screen));
        // the unselected Related orders tab reads on the strip
        assertTrue(SignedInApp.contrast((android.widget.TextView) SignedInApp.find(screen, "Related orders")) >= 3);
        // the symbol, and the Close button whole on the page under the last row
        assertTrue(SignedInApp.find(screen, "EURUSD").getWidth() > 0);
        View close = SignedInApp.find(screen, "Close");
        Rect shown = new Rect();
        assertTrue(close.getGlobalVisibleRect(shown) && shown.height() == close.getHeight());
        Rect lastRow = new Rect();
        SignedInApp.find(screen, "Limit").getGlobalVisibleRect(lastRow);
        assertTrue(shown + " over " + lastRow, shown.top >= lastRow.bottom);
        SignedInApp.tap(close);
        Intent closing = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClosePositionActivity.class.getName(), closing.getComponent().getClassName());

        // a stop on the wrong side of the market (-20 pips: above the buy's closing rate) is refused as the MT4 server
        // refuses it: the trading log tells why, and the position stays open without a stop
        SignedInApp.tap(SignedInApp.find(screen, "Edit"));
        ActivityController<AddRelatedOrderActivity> wrongScreen = Robolectric.buildActivity(AddRelatedOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) LimitOrderJobTest.shown(wrongScreen.get()).get(1).getChildAt(0)).setText("-20");
        SignedInApp.tap(wrongScreen.get().actionButton);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SignedInApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Order rejected: Invalid stops."));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(service.findPosition(session.getAccount(), track, "EURUSD").getRelatedOrdersList().isEmpty());
        wrongScreen.pause().stop().destroy();

        // Edit opens the form that sets the position's stop, with the position's amount; the stop (50 pips to start)
        // reaches the back-end and the detail shows it on return
        SignedInApp.tap(SignedInApp.find(screen, "Edit"));
        Intent editing = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddRelatedOrderActivity.class.getName(), editing.getComponent().getClassName());
        detailScreen.pause().stop();
        ActivityController<AddRelatedOrderActivity> editScreen = Robolectric.buildActivity(AddRelatedOrderActivity.class, editing).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> form = SignedInApp.texts(editScreen.get().getWindow().getDecorView());
        assertEquals(form.toString(), "0.40", form.get(form.indexOf("Quantity") + 1));
        assertEquals(form.toString(), "50.00", form.get(form.indexOf("Stop") + 1));
        SignedInApp.tap(editScreen.get().actionButton);
        await(() -> !service.findPosition(session.getAccount(), track, "EURUSD").getRelatedOrdersList().isEmpty());
        editScreen.pause().stop().destroy();
        detailScreen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = SignedInApp.texts(screen);
        assertEquals(rows.toString(), "50", rows.get(rows.indexOf("Stop") + 1));
        // the Related orders page reads the stop's row: its side, amount, price and its Close, whole on the page
        SignedInApp.tap(SignedInApp.find(screen, "Related orders"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View related = detail.protectionFragment.getView();
        List<String> order = SignedInApp.texts(related);
        assertTrue(order.toString(), order.contains("Sell Stop") && order.contains("0.4 EURUSD"));
        assertTrue(order.toString(), order.get(order.indexOf("0.4 EURUSD") + 1).matches("at 1\\.\\d{5}"));
        // the side reads on the page (drawing it as the phone does ends the pager's scroll to the page)
        assertTrue(SignedInApp.contrast((android.widget.TextView) SignedInApp.find(related, "Sell Stop")) >= 3);
        View closeOrder = SignedInApp.find(related, "Close");
        Rect closeShown = new Rect();
        assertTrue(closeOrder.getGlobalVisibleRect(closeShown) && closeShown.height() == closeOrder.getHeight()
                && closeShown.width() == closeOrder.getWidth());
        // its Close asks whether to cancel the stop; Yes cancels it on the back-end and its row leaves the page
        SignedInApp.tap(closeOrder);
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        List<String> question = SignedInApp.texts(asked.getWindow().getDecorView());
        assertTrue(question.toString(), asked.isShowing() && question.contains("Cancel order")
                && question.contains("Do you want to cancel this order?"));
        SignedInApp.tap(SignedInApp.find(asked.getWindow().getDecorView(), "Yes"));
        await(() -> service.findPosition(session.getAccount(), track, "EURUSD").getRelatedOrdersList().isEmpty()
                && !SignedInApp.texts(related).contains("Sell Stop"));

        ActivityController<ClosePositionActivity> closeScreen = Robolectric.buildActivity(ClosePositionActivity.class, closing).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        closeScreen.get().actionButton.performClick();
        await(() -> session.getBridge().getOrdersCache().getPositionsBySymbol("EURUSD").isEmpty()
                || session.getBridge().getOrdersCache().getPositionsBySymbol("EURUSD").get(0).isClosed());
        // the open detail screen hears the position close and closes itself once it has the focus again
        await(() -> detail.shouldFinishOnFocus);
        detailScreen.windowFocusChanged(true);
        assertTrue(detail.isFinishing());
        closeScreen.pause().stop().destroy();
        detailScreen.pause().stop().destroy();

        // a pending order (Entry on the ticket: buy 0.1 GBPUSD at 1.23089, below the market) opened from its row on the
        // positions screen's Orders page: its detail's header names the instrument and shows the whole price
        Quote2 gbpusd = TradingPositionsActivity.createWorkspace(app, session.getAccount(), session.getBridge().getVisibleInstrument("GBPUSD"));
        ActivityController<OrderActivity> entryScreen = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)
                .putExtra("com.veldefen.quote", gbpusd.getBasicQuote().getInstrumentId())
                .putExtra("com.veldefen.order_type", OrderType.MARKET).putExtra("order_side", OrderSide.BUY)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInApp.tap(SignedInApp.find(entryScreen.get().getWindow().getDecorView(), "Entry"));
        ((EditText) LimitOrderJobTest.shown(entryScreen.get()).get(0).getChildAt(0)).setText("0.1");
        ((EditText) LimitOrderJobTest.shown(entryScreen.get()).get(1).getChildAt(0)).setText("1.23089");
        entryScreen.get().actionButton.performClick();
        await(() -> !session.getBridge().getOrdersCache().getOrdersBySymbol("GBPUSD").isEmpty());
        ActivityController<TradingPositionsActivity> positionsScreen = Robolectric.buildActivity(TradingPositionsActivity.class).setup();
        View pages = positionsScreen.get().findViewById(ViewIds.positionsContainer);
        SignedInApp.tap(SignedInApp.find(pages, "Orders"));
        await(() -> SignedInApp.texts(pages).contains("0.1 GBPUSD"));
        View orderRow = SignedInApp.find(pages, "0.1 GBPUSD");
        while (!(orderRow.getParent() instanceof ListView)) orderRow = (View) orderRow.getParent();
        ListView orderRows = (ListView) orderRow.getParent();
        orderRows.performItemClick(orderRow, orderRows.getPositionForView(orderRow), 0);
        Intent opening;
        do opening = shadowOf(positionsScreen.get()).getNextStartedActivity();
        while (!DetailActivity.class.getName().equals(opening.getComponent().getClassName()));
        ActivityController<DetailActivity> orderDetail = Robolectric.buildActivity(DetailActivity.class, opening).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the bar names the order by its id, beside its up arrow, whole and within the window
        Rect seen = new Rect();
        String id = orderDetail.get().order.getOrder().getOrderID();
        View title = SignedInApp.find(orderDetail.get().findViewById(ViewIds.action_bar), id);
        assertTrue(id + " on the bar", title != null && title.getGlobalVisibleRect(seen) && seen.width() == title.getWidth()
                && ((android.widget.TextView) title).getLayout().getLineWidth(0) <= title.getWidth());
        View pane = orderDetail.get().infoFragment.getView();
        View name = SignedInApp.find(pane, "GBPUSD");
        assertTrue(name.getGlobalVisibleRect(seen) && seen.width() == name.getWidth() && seen.height() == name.getHeight()
                && ((android.widget.TextView) name).getLayout().getLineWidth(0) <= name.getWidth());
        // the price's digits all lie inside its view, the view inside the window, and none on the window's last column,
        // where a digit reads as cut off
        android.widget.TextView price = (android.widget.TextView) SignedInApp.find(pane, "1.23089");
        Bitmap drawn = SignedInApp.draw(orderDetail.get().getWindow().getDecorView());
        int[] at = new int[2];
        price.getLocationInWindow(at);
        boolean whole = price.getGlobalVisibleRect(seen) && seen.width() == price.getWidth()
                && price.getLayout().getLineWidth(0) <= price.getWidth() - price.getTotalPaddingLeft() - price.getTotalPaddingRight();
        for (int y = at[1]; y < at[1] + price.getHeight(); y++) whole &= drawn.getPixel(drawn.getWidth() - 1, y) == drawn.getPixel(drawn.getWidth() - 1, at[1]);
        assertTrue(seen + " in " + drawn.getWidth() + " px", whole);
        // its Modify order moves the price to 1.21450; the detail back in front shows the new price
        SignedInApp.tap(SignedInApp.find(pane, "Modify order"));
        Intent modifying = shadowOf(orderDetail.get()).getNextStartedActivity();
        orderDetail.pause().stop();
        ActivityController<OrderActivity> modifyScreen = Robolectric.buildActivity(OrderActivity.class, modifying).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) LimitOrderJobTest.shown(modifyScreen.get()).get(1).getChildAt(0)).setText("1.21450");
        modifyScreen.get().actionButton.performClick();
        await(() -> Math.abs(session.getBridge().getOrdersCache().getOrdersBySymbol("GBPUSD").get(0).getPrice() - 1.2145) < 1e-9);
        modifyScreen.pause().stop().destroy();
        orderDetail.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> modified = SignedInApp.texts(orderDetail.get().infoFragment.getView());
        assertTrue(modified.toString(), modified.contains("1.21450") && !modified.contains("1.23089"));
        orderDetail.pause().stop().destroy();
        positionsScreen.pause().stop().destroy();
        entryScreen.pause().stop().destroy();
        orderScreen.pause().stop().destroy();
        service.getCore().destroyAll();
    }

    private static int tabStrips(android.view.View view) {
        if (view instanceof com.google.android.material.tabs.TabLayout) return view.getVisibility() == android.view.View.VISIBLE ? 1 : 0;
        int n = 0;
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) n += tabStrips(((android.view.ViewGroup) view).getChildAt(i));
        return n;
    }
}
