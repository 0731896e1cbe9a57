/*
 * Checks that TradingOrderUtils.createOrderEditModel turns an entry order's attached stop and
 * limit offsets into pip distances on the form model. It also checks that the model built from the
 * stop leg alone has a stop but no limit and does not allow another stop to be attached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.util.InstrumentInformation;

import org.junit.Test;

/** Editing an entry order: the order form's model takes the attached stop and limit as pip distances. */
public class OrderEditModelTest {

    @Test
    public void attachedStopAndLimitBecomePipDistancesOfTheForm() {
        InstrumentInformation eurusd = new InstrumentInformation(1, "EUR/USD", "EUR", "USD", "EUR/USD", 5, 4, 1000);
        // The two offsets after GTC come out below as a limit distance of 50 and a stop distance
        // of 30. For this instrument, each distance is the price offset times 10,000: 0.0050 gives
        // 50 and 0.0030 gives 30.
        Order entry = new Order(OrderType.LIMIT, eurusd, OrderSide.BUY, 10000, 1.2, OrderTimeInForceType.GTC,
                0.0050, 0.0030, "t1");

        OrderRequest model = TradingOrderUtils.createOrderEditModel(entry);

        assertTrue(model.hasLimit());
        assertTrue(model.isLimitPips());
        // The delta of 1e-6 allows for the floating-point error of turning 0.0050 into 50.
        assertEquals(50, model.getLimitDistance(), 1e-6);
        // The limit amount is the entry order's full amount of 10000.
        assertEquals(10000, model.getLimitAmount(), 0);
        assertTrue(model.hasStop());
        assertTrue(model.isStopPips());
        assertEquals(30, model.getStopDistance(), 1e-6);
        // canAttachStop and canAttachLimit are fields read directly: an entry order allows both.
        assertTrue(model.canAttachStop);
        assertTrue(model.canAttachLimit);

        // A model built from the stop leg alone carries the same 30-pip stop.
        OrderRequest stopLeg = TradingOrderUtils.createOrderEditModel(entry.getStopOrder());
        assertTrue(stopLeg.hasStop());
        assertEquals(30, stopLeg.getStopDistance(), 1e-6);
        assertFalse(stopLeg.hasLimit());
        // The stop leg cannot take another stop.
        assertFalse(stopLeg.canAttachStop);
    }
}
