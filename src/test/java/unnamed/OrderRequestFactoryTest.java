/*
 * Builds FXCM order requests with OrderRequestFactory and checks both their fields and how an
 * OrderSingleProcessor classifies them. For a stop on a position, the price goes into StopPx and
 * the position id is set. A limit entry and a market order carry no position id and are classified
 * as ENTRY_LIMIT and OPEN_MARKET. A cancel/replace of a stop also puts its price into StopPx.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridaria.fix.FXCMOrdTypeFactory;
import com.pridaria.fix.OrdTypeFactory;
import com.pridaria.fix.SideFactory;
import com.pridaria.fix.TimeInForceFactory;
import com.pridaria.fix.trade.OrderCancelReplaceRequest;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.util.fix.request.OrderSingleProcessor;

import org.junit.Test;

/** The FXCM order requests and how the session's request processor classifies them. */
public class OrderRequestFactoryTest {

    /**
     * Built with null, and used here only for calcFXCMOrderType.
     */
    private final OrderSingleProcessor processor = new OrderSingleProcessor(null);

    @Test
    public void stopOnPositionIsAStopOrderOfThatPosition() throws Exception {
        // The price comes first, then the position id and the STOP type, then account, quantity,
        // side, symbol and client id.
        OrderSingle stop = OrderRequestFactory.createPositionOrder(1.095, "POS-7", OrdTypeFactory.STOP,
                "ACC-1", 10000, SideFactory.SELL, "EUR/USD", "client-1");

        assertEquals(1.095, stop.getStopPx(), 0);
        // For a STOP type the price goes to StopPx, and Price stays 0.
        assertEquals(0, stop.getPrice(), 0);
        // With the position id set, the processor below classifies the request as a plain STOP.
        assertEquals("POS-7", stop.getFXCMPosID());
        assertEquals("EUR/USD", stop.getInstrument().getSymbol());
        assertEquals("client-1", stop.getSecondaryClOrdID());
        assertSame(FXCMOrdTypeFactory.STOP, processor.calcFXCMOrderType(stop));
    }

    @Test
    public void limitEntryAndMarketOrderAreOpeningOrders() throws Exception {
        OrderSingle entry = OrderRequestFactory.createEntryOrder(1.2, OrdTypeFactory.LIMIT, "ACC-1", 5000,
                SideFactory.BUY, "EUR/USD", "client-2");
        assertEquals(1.2, entry.getPrice(), 0);
        // The entry order is good till cancel.
        assertSame(TimeInForceFactory.GOOD_TILL_CANCEL, entry.getTimeInForce());
        // An entry order has no position id, which is what separates it from the position stop
        // above.
        assertNull(entry.getFXCMPosID());
        assertSame(FXCMOrdTypeFactory.ENTRY_LIMIT, processor.calcFXCMOrderType(entry));

        // A market order takes no price argument.
        OrderSingle market = OrderRequestFactory.createMarketOrder("ACC-1", 5000, SideFactory.BUY, "EUR/USD", "client-3");
        assertEquals(5000, market.getOrderQty(), 0);
        assertSame(FXCMOrdTypeFactory.OPEN_MARKET, processor.calcFXCMOrderType(market));
    }

    @Test
    public void replaceOfStopCarriesThePriceAsStopPx() {
        OrderCancelReplaceRequest replace = OrderRequestFactory.createReplaceRequest("client-4", "ORD-9",
                SideFactory.SELL, OrdTypeFactory.STOP, 1.09, "ACC-1");
        assertEquals("ORD-9", replace.getOrderID());
        assertEquals("client-4", replace.getSecondaryClOrdID());
        assertEquals(1.09, replace.getStopPx(), 0);
        // The replace request follows the same rule as the position stop: a STOP type puts the
        // price into StopPx and leaves Price at 0.
        assertEquals(0, replace.getPrice(), 0);
    }
}
