/*
 * Drives VeldeFenTradingBridge with back-ends and listeners made as java.lang.reflect.Proxy
 * instances, so no broker is needed. defaults() answers each call with a zero, false or null
 * value, after an optional handler that can record the call. linkedBridge() wraps such a proxy to
 * capture the VeldeFenTradingLink the bridge registers and to hand out a settings proxy. The tests
 * push order events, a resolved instrument group with its related list, and two position reloads
 * into the bridge. They then read its orders cache, its related-instrument lookup and its
 * subscription manager's per-symbol state.
 */
package com.veldefen.trade.apibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingLink;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import unnamed.TradingEventListener;

/**
 * The bridge between a trading back-end and the app: order events from the back-end keep its
 * order cache and reach the app's trading listeners.
 */
public class VeldeFenTradingBridgeTest {

    /** An implementation that answers every call with the type's default value. */
    @SuppressWarnings("unchecked")
    private static <T> T defaults(Class<T> type, InvocationHandler extra) {
        // The handler serves every interface method: the extra handler, if any, runs first and its
        // result is dropped, then a value is chosen from the method's return type alone.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (extra != null) {
                extra.invoke(proxy, method, args);
            }
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class || r == long.class || r == short.class || r == byte.class) return 0;
            if (r == double.class) return 0d;
            if (r == float.class) return 0f;
            if (r == char.class) return '\0';
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            return null;
        });
    }

    @Test
    public void orderEventsKeepTheCacheAndReachListeners() {
        // The back-end answers each call with its default; only the listener's calls are recorded.
        VeldeFenTradingBridge bridge = new VeldeFenTradingBridge("test", defaults(VeldeFenTradingAPI.class, null), true);
        final List<OrderEvent> received = new ArrayList<OrderEvent>();
        // Only onOrderEvent is captured, in call order; every other listener method falls through
        // to the default answer.
        bridge.addTradingListener(defaults(TradingEventListener.class, (proxy, method, args) -> {
            if (method.getName().equals("onOrderEvent")) {
                received.add((OrderEvent) args[0]);
            }
            return null;
        }));

        Order order = new Order(new InstrumentInformation(1, "EURUSD", "EUR/USD"));
        // The order id is the key that getOrderById looks up below; the symbol EURUSD comes from
        // the instrument.
        order.setOrderID("42");
        order.setClientOrderID("c42");

        OrderEvent placed = new OrderEvent(OrderStatus.PLACED, order);
        bridge.handleOrderEvent(placed);
        // assertSame: the cache holds the event's own Order instance, reachable by id and by
        // symbol.
        assertSame(order, bridge.getOrdersCache().getOrderById("42"));
        assertEquals(1, bridge.getOrdersCache().getOrdersBySymbol("EURUSD").size());

        OrderEvent canceled = new OrderEvent(OrderStatus.CANCELED, order);
        // A CANCELED event for the same order removes it from the by-id lookup.
        bridge.handleOrderEvent(canceled);
        assertNull(bridge.getOrdersCache().getOrderById("42"));

        // Both events reach the listener as the same instances, in the order they were handled.
        assertEquals(2, received.size());
        assertSame(placed, received.get(0));
        assertSame(canceled, received.get(1));
    }

    /** A bridge on a back-end with default settings; link[0] receives the link the bridge registers. */
    private static VeldeFenTradingBridge linkedBridge(final VeldeFenTradingLink[] link) {
        final VeldeFenTradingSettings settings = defaults(VeldeFenTradingSettings.class, null);
        final VeldeFenTradingAPI plain = defaults(VeldeFenTradingAPI.class, null);
        // Every call except getTradingSettings is passed to the plain proxy through the
        // interface's Method, so it gets that proxy's defaults.
        VeldeFenTradingAPI broker = (VeldeFenTradingAPI) Proxy.newProxyInstance(VeldeFenTradingAPI.class.getClassLoader(),
                new Class<?>[] {VeldeFenTradingAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setVeldeFenTradingLink")) {
                        link[0] = (VeldeFenTradingLink) args[0];
                    }
                    return method.getName().equals("getTradingSettings") ? settings : method.invoke(plain, args);
                });
        // The tests use link[0] as soon as this returns, so they rely on the constructor handing
        // its link to setVeldeFenTradingLink.
        return new VeldeFenTradingBridge("test", broker, true);
    }

    @Test
    public void relatedInstrumentsOfAnUnregisteredSymbolComeFromItsResolvedGroup() {
        final VeldeFenTradingLink[] link = new VeldeFenTradingLink[1];
        VeldeFenTradingBridge bridge = linkedBridge(link);

        // The symbol EURUSD.spot differs from the group name EUR.USD, and the lookup below goes by
        // the group name.
        InstrumentInformation resolved = new InstrumentInformation(1, "EURUSD.spot", "EUR/USD");
        resolved.setGroupName("EUR.USD");
        // The group is resolved first, then the related list arrives keyed by that group name.
        link[0].fireTradeInstrumentGroupResolved(resolved);
        List<InstrumentInformation> related = new ArrayList<InstrumentInformation>();
        related.add(resolved);
        link[0].fireRelatedInstrumentsUpdated("EUR.USD", related);

        // The bridge hands back the very list it was given.
        assertSame(related, bridge.findRelatedInstruments("EUR.USD", false));
    }

    @Test
    public void reloadedPositionsKeepOnlyTheClosedSubscriptionOfAPositionClosedSince() {
        VeldeFenTradingBridge bridge = linkedBridge(new VeldeFenTradingLink[1]);
        InstrumentInformation eurusd = new InstrumentInformation(1, "EURUSD", "EUR/USD");
        // Both wrappers share the instrument and the id t1; only the second is marked closed.
        PositionWrapper open = new PositionWrapper(eurusd, "t1", null, new Date(), 1000, OrderSide.BUY, 1.1, 0, "USD", 0, 0, null);
        bridge.handleAllPositions(Collections.singletonList(open));
        PositionWrapper closed = new PositionWrapper(eurusd, "t1", null, new Date(), 1000, OrderSide.BUY, 1.1, 0, "USD", 0, 0, null);
        closed.setClosed(true);
        // After the second reload, the EURUSD subscription's inactive list holds the closed
        // listener and nothing else.
        bridge.handleAllPositions(Collections.singletonList(closed));

        List listeners = bridge.subscriptionManager.subscriptions.get("EURUSD").getInactive();
        assertEquals(Collections.singletonList(bridge.positionClosedListener), listeners);
    }
}
