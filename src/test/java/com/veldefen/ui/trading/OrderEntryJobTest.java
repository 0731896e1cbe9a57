package com.veldefen.ui.trading;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.start.AppStart;
import com.veldefen.start.SignedInApp;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.trading.views.BuySellSlippageView;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import unnamed.TradingAccountService;
import unnamed.AccountTradingSession;
import unnamed.ViewIds;

/**
 * Signed in with the local MT4 demo account, the order screen shows the moving rates (gold's, in one format, with the
 * spread between them) and a Limit box that shows whether it is checked, sells when the user taps Sell, sends the market
 * sell order that becomes a position, and the close-position screen (the amount alone) closes that position.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderEntryJobTest {

    static {
        System.setProperty("start.wait", "2");
    }

    @Test
    public void marketOrderOpensAPositionThatTheCloseScreenCloses() throws Exception {
        AccountTradingSession session = openDemoAccount();
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        VeldeFenTradingAccount account = session.getAccount();

        int quote = TradingPositionsActivity.createWorkspace(app, account, session.getBridge().getVisibleInstrument("XAUUSD"))
                .getBasicQuote().getInstrumentId();
        Intent intent = new Intent(app, OrderActivity.class).putExtra("com.veldefen.quote", quote)
                .putExtra("com.veldefen.order_type", OrderType.MARKET).putExtra("order_side", OrderSide.BUY);
        ActivityController<OrderActivity> orderScreen = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity order = orderScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the ticket shows the account's sell and buy rates in one format, the spread between them
        BuySellSlippageView rates = SignedInApp.find(order.getWindow().getDecorView(), BuySellSlippageView.class);
        await(() -> rates.sellButton.getText().toString().startsWith("2,"));
        String shown = rates.sellButton.getText().toString();
        await(() -> !rates.sellButton.getText().toString().equals(shown));
        assertTrue(rates.buyButton.getText().toString(), rates.buyButton.getText().toString().startsWith("2,"));
        assertTrue(rates.valueView.getText().toString(), rates.valueView.getText().toString().matches("\\d+\\.\\d"));
        // the stop and limit rows say which they are
        List<String> texts = SignedInApp.texts(order.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Stop") && texts.contains("Limit"));
        // the Limit box is seen checked once the user taps it, and unchecked again on a second tap
        CompoundButton limit = (CompoundButton) SignedInApp.find(order.getWindow().getDecorView(), "Limit");
        int[] unchecked = box(limit);
        SignedInApp.tap(limit);
        int[] checked = box(limit);
        SignedInApp.tap(limit);
        assertFalse(Arrays.equals(unchecked, checked));
        assertArrayEquals(unchecked, box(limit));
        // the user taps Sell (its caption lies on the sell rate)
        SignedInApp.tap(SignedInApp.find(rates, "Sell"));
        assertEquals("Submit", order.actionButton.getText().toString());
        // the user types an amount of 0.5 lots into the form's first number field (Amount)
        ((EditText) LimitOrderJobTest.shown(order).get(0).getChildAt(0)).setText("0.5");
        order.actionButton.performClick();
        // the ticket stays open until the order's outcome is known
        assertFalse(order.isFinishing());
        await(() -> session.getBridge().getOrdersCache().getPositionsBySymbol("XAUUSD").size() == 1);
        PositionWrapper position = session.getBridge().getOrdersCache().getPositionsBySymbol("XAUUSD").get(0);
        assertEquals(OrderSide.SELL, position.getDirection());
        assertEquals(0.5, position.getAmount(), 0);
        // the rates keep coming with the order done and the position open
        double bid = session.getBridge().getPriceBook("XAUUSD").getBids()[0].getPrice();
        await(() -> session.getBridge().getPriceBook("XAUUSD").getBids()[0].getPrice() != bid);
        // profit/loss keeps refreshing with the position open: the refresh timer survives a refresh
        unnamed.RefreshTimer timer = session.getBridge().refreshTimer;
        timer.notifyPriceUpdate();
        await(() -> !timer.priceUpdated);
        Thread.sleep(3 * timer.periodMillis);
        assertTrue("refresh timer stopped", timer.isAlive());

        // the positions screen's way to close it: the position's quote and the position itself
        Intent closing = ClosePositionActivity.createClosePositionIntent(order.workspace,
                app.getCurrentSession().getTradingClientOf().findPosition(account, position.getTrack(), "XAUUSD"),
                app.getCurrentSession().getTradingClientOf());
        ActivityController<ClosePositionActivity> closeScreen = Robolectric.buildActivity(ClosePositionActivity.class, closing).setup();
        ClosePositionActivity close = closeScreen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a market close: no stop price or trailing stop of a new order's
        List<String> form = SignedInApp.texts(close.getWindow().getDecorView());
        assertFalse(form.toString(), form.contains("Stop") || form.stream().anyMatch(t -> t.startsWith("Trailing")));
        close.actionButton.performClick();
        await(position::isClosed);
        assertTrue(position.getCloseMarket() > 1000 && position.getCloseMarket() < 5000);
        closeScreen.pause().stop().destroy();
        orderScreen.pause().stop().destroy();
        app.getCurrentSession().getTradingClientOf().getCore().destroyAll();
    }

    /** Signs in as the demo user, then installs the served demo provider, adds its account and signs it in as the accounts screen does. */
    public static AccountTradingSession openDemoAccount() throws Exception {
        Activity login = new AppStart(new PrintStream(OutputStream.nullOutputStream()), Files.createTempDirectory("order").toFile())
                .run(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.veldefen.ui.splash.SplashScreenActivity"), 1).get(1);
        ((EditText) login.findViewById(ViewIds.username_input)).setText("demo@localhost");
        ((EditText) login.findViewById(ViewIds.password_input)).setText("demo");
        login.findViewById(ViewIds.loginButton).performClick();
        await(() -> shadowOf(login.getApplication()).peekNextStartedActivity() != null || shadowOf(login).peekNextStartedActivity() != null);

        // the provider the user chose: installed, its account added and signed in as the accounts screen does
        AbstractBaseApplication app = (AbstractBaseApplication) RuntimeEnvironment.getApplication();
        TradingAccountService service = app.getCurrentSession().getTradingClientOf();
        TradingProvider demo = null;
        for (Object p : app.getTradingProviders()) {
            if (((TradingProvider) p).isDemo()) {
                demo = (TradingProvider) p;
            }
        }
        service.getCore().getApiFactory().markInstalled(demo);
        VeldeFenTradingAccount account = new VeldeFenTradingAccount(demo, "70001", "demo");
        service.getAccountProvider().addRemoteAccount(account);
        service.getCore().login(account, null, null);
        AccountTradingSession session = service.getCore().getOrCreateSession(account, false);
        await(() -> session.isLoggedIn() && session.getBridge().getVisibleInstrument("EURUSD") != null);

        return session;
    }

    /** The pixels of the window drawn where {@code check} draws its box, left of its text. */
    private static int[] box(CompoundButton check) {
        Bitmap drawn = SignedInApp.draw(check.getRootView());
        int[] at = new int[2];
        check.getLocationInWindow(at);
        int[] box = new int[check.getCompoundPaddingLeft() * check.getHeight()];
        drawn.getPixels(box, 0, check.getCompoundPaddingLeft(), at[0], at[1], check.getCompoundPaddingLeft(), check.getHeight());
        return box;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
