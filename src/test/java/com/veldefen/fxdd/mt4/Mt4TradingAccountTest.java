/*
 * A signed-in test against local stub servers. It parses the served config XML with ConfigParser3
 * and picks a demo TradingProvider. It builds that provider's trading API, wraps it in a
 * VeldeFenTradingBridge and connects account 70001. Then it waits for login and the EURUSD
 * instrument, places a one-unit market buy, waits for the position, closes it and waits until it
 * is closed. The servers and the bridge are kept in fields so tearDown can release them however
 * far the test got.
 */
package com.veldefen.fxdd.mt4;

import org.junit.experimental.categories.Category;
import com.veldefen.start.SignedIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.veldefen.core.trading.TradingProvider;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.apibridge.VeldeFenTradingBridge;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LocalServers;
import unnamed.ConfigParser3;
import unnamed.InstalledTradingProvider;

/**
 * A demo trading account of the served configuration opens through the app's MT4 back-end: its provider (parsed by
 * the app's config parser) creates the back-end, the bridge signs in, a market order becomes a position at the
 * current rate, and closing it closes the position at the rate then.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Mt4TradingAccountTest {

    private LocalServers servers;
    private VeldeFenTradingBridge bridge;

    /**
     * Both checks for null are needed, because an assertion can fail before either field is
     * assigned.
     */
    @After
    public void tearDown() {
        if (bridge != null) {
            bridge.destroy();
        }
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void demoAccountTradesAMarketOrder() throws Exception {
        servers = LocalServers.start(0);
        List<TradingProvider> providers = new ConfigParser3(null)
                .parse(new ByteArrayInputStream(servers.configXml().getBytes(StandardCharsets.UTF_8))).getListeners();
        // If several providers are demo ones, the loop keeps the last of them.
        TradingProvider demo = null;
        for (TradingProvider p : providers) {
            if (p.isDemo()) {
                demo = p;
            }
        }
        assertNotNull(demo);
        // The bridge is stored in the field before connect, so tearDown destroys it even if login
        // never finishes.
        bridge = new VeldeFenTradingBridge(InstalledTradingProvider.createTradingAPI(demo, null), true);
        bridge.connect(new VeldeFenTradingAccount(demo, "70001", "demo"));
        // An order is built from the instrument, so the test waits until the bridge both reports
        // AUTHENTICATED and knows EURUSD.
        await(() -> bridge.getLoginState() == LoginState.AUTHENTICATED && bridge.getVisibleInstrument("EURUSD") != null);

        InstrumentInformation eurusd = bridge.getVisibleInstrument("EURUSD");
        Order order = new Order(eurusd);
        order.setOrderType(OrderType.MARKET);
        order.setOrderSide(OrderSide.BUY);
        order.setOrderDuration(OrderTimeInForceType.GTC);
        order.setAmount(1.0);
        // placeOrder only has to return non-null. The position shows up in the orders cache later,
        // which is why the test polls for it.
        assertNotNull(bridge.placeOrder(order));
        await(() -> bridge.getOrdersCache().getPositionsBySymbol("EURUSD").size() == 1);

        PositionWrapper position = bridge.getOrdersCache().getPositionsBySymbol("EURUSD").get(0);
        assertEquals(OrderSide.BUY, position.getDirection());
        assertEquals(1.0, position.getAmount(), 0);
        // Open and close prices are only checked to fall between 1.0 and 1.2, not against exact
        // rates.
        assertTrue(position.getOpenPrice() > 1.0 && position.getOpenPrice() < 1.2);

        bridge.closePosition("EURUSD", position.getTrack());
        // The test waits on the same PositionWrapper it read from the cache, so the close has to
        // be recorded on that instance.
        await(position::isClosed);
        assertTrue(position.getCloseMarket() > 1.0 && position.getCloseMarket() < 1.2);
    }

    /**
     * Polls every 50 ms for up to 15 seconds. The condition is checked before the deadline, so one
     * that turns true just in time still passes; otherwise the assertion fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
