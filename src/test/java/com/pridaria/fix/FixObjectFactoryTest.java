/*
 * Checks FixObjectFactory.toObject, which turns a FIX IMessage into the model object for its
 * message type. Each message is built either by a model class's toMessage or by setting raw tag
 * values on a UniversalMessageFactory message. The tests then read the result through the model's
 * getters and isValid. Code fields such as side, order type and status come back as shared
 * constants of their factory classes, so the tests compare them by identity.
 */
package com.pridaria.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridaria.fix.posttrade.ClosedPositionReport;
import com.pridaria.fix.posttrade.PositionReport;
import com.pridaria.fix.trade.ExecutionReport;
import com.pridaria.fix.trade.OrderSingle;
import com.pridaria.messaging.IMessage;
import com.pridaria.messaging.IMessageFactory;
import com.pridaria.messaging.ITransportable;
import com.pridaria.messaging.util.UniversalMessageFactory;

import org.junit.Test;

/** FIX messages built by the model classes and parsed back through FixObjectFactory. */
public class FixObjectFactoryTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own factory.
     */
    private final IMessageFactory factory = new UniversalMessageFactory();

    @Test
    public void orderSingleSurvivesMessageAndBack() throws Exception {
        OrderSingle order = new OrderSingle();
        order.setClOrdID("ord-1");
        order.setAccount("A-77");
        order.setInstrument(new TradingSecurity("EUR/USD", 1, 5, 0.0001, 1, "EUR", 1000));
        order.setTransactTime(new UTCTimestamp());
        order.setSide(SideFactory.SELL);
        order.setOrdType(OrdTypeFactory.LIMIT);
        order.setTimeInForce(TimeInForceFactory.GOOD_TILL_CANCEL);
        order.setOrderQty(10000);
        order.setPrice(1.1234567);
        // These party fields go out in the message and are checked again on the parsed order
        // below.
        order.getParties().setFXCMAcctID(4242L);
        order.getParties().setFXCMTraderLoginId("trader1");

        // The session sub-values "FXCM" and "REAL" given here come back below as the parsed
        // order's trading session ID and sub ID.
        IMessage message = order.toMessage("SID-1", "FXCM", "REAL", null, 0, factory);
        // "D" is the FIX message type of a new single order.
        assertEquals("D", message.getMsgType());
        // the price goes out with the instrument's precision (5 digits, rounded half up)
        assertEquals("1.12346", message.getValueString("44"));

        // The message type alone decides which model class is built.
        ITransportable parsed = FixObjectFactory.toObject(message);
        assertTrue(parsed instanceof OrderSingle);
        OrderSingle back = (OrderSingle) parsed;
        // The parsed codes are the shared factory constants, not new objects, so assertSame holds.
        assertSame(SideFactory.SELL, back.getSide());
        assertSame(OrdTypeFactory.LIMIT, back.getOrdType());
        assertSame(TimeInForceFactory.GOOD_TILL_CANCEL, back.getTimeInForce());
        // The parsed price is the rounded 1.12346 that went out, not the 1.1234567 that was set.
        assertEquals(1.12346, back.getPrice(), 1e-9);
        assertEquals(10000, back.getOrderQty(), 1e-9);
        // The ClOrdID that was set is read back through getRequestID.
        assertEquals("ord-1", back.getRequestID());
        assertEquals("A-77", back.getAccount());
        assertEquals("EUR/USD", back.getInstrument().getSymbol());
        assertEquals("FXCM", back.getTradingSessionID());
        assertEquals("REAL", back.getTradingSessionSubID());
        assertEquals(4242L, back.getParties().getFXCMAcctID());
        assertEquals("trader1", back.getParties().getFXCMTraderLoginId());
        assertTrue(back.isValid());
    }

    @Test
    public void executionReportCodesAreReadThroughTheirFactories() {
        // Every value is set as text, as it would arrive on the wire. The assertions below show
        // which constant each code resolves to; for example, 39=2 gives FILLED and 150=F gives
        // TRADE.
        IMessage message = factory.createMessage("SID-1", "8");
        message.setValue("17", "exec-9");
        message.setValue("37", "order-9");
        message.setValue("39", "2");
        message.setValue("150", "F");
        message.setValue("54", "1");
        message.setValue("40", "3");
        message.setValue("9050", "SE");
        message.setValue("9051", "F");
        message.setValue("1385", "101");
        // Price and quantity arrive as text and are read as doubles.
        message.setValue("31", "1.2501");
        message.setValue("32", "5000");
        message.setValue("55", "GBP/USD");

        ExecutionReport report = (ExecutionReport) FixObjectFactory.toObject(message);
        assertSame(OrdStatusFactory.FILLED, report.getOrdStatus());
        assertSame(ExecTypeFactory.TRADE, report.getExecType());
        assertSame(SideFactory.BUY, report.getSide());
        assertSame(OrdTypeFactory.STOP, report.getOrdType());
        assertSame(FXCMOrdTypeFactory.ENTRY_STOP, report.getFXCMOrdType());
        assertSame(FXCMOrdStatusFactory.EXECUTED, report.getFXCMOrdStatus());
        assertSame(ContingencyTypeFactory.ELS, report.getContingencyType());
        assertEquals(1.2501, report.getLastPx(), 1e-9);
        assertEquals(5000, report.getLastQty(), 1e-9);
        assertTrue(report.isValid());
        // A filled order counts as inactive.
        assertTrue(report.getOrdStatus().isInactive());
    }

    @Test
    public void executionReportWithoutStatusIsInvalid() {
        // The message has only an exec id and no order status.
        IMessage message = factory.createMessage("SID-1", "8");
        message.setValue("17", "exec-1");
        ExecutionReport report = (ExecutionReport) FixObjectFactory.toObject(message);
        assertEquals(false, report.isValid());
    }

    @Test
    public void positionReportWithCloseTimeIsAClosedPosition() {
        // Without a close time, an "AP" message becomes a plain PositionReport.
        IMessage open = factory.createMessage("SID-1", "AP");
        open.setValue("9041", "pos-1");
        assertTrue(FixObjectFactory.toObject(open) instanceof PositionReport);
        // Each toObject call builds a new object, so the second call is an independent check.
        assertEquals(false, FixObjectFactory.toObject(open) instanceof ClosedPositionReport);

        IMessage closed = factory.createMessage("SID-1", "AP");
        closed.setValue("9041", "pos-1");
        // Adding the close time together with the close PNL makes the same message type parse as
        // ClosedPositionReport.
        closed.setValue("9044", "20240105-10:30:00");
        closed.setValue("9052", 12.5);
        ClosedPositionReport report = (ClosedPositionReport) FixObjectFactory.toObject(closed);
        assertEquals(12.5, report.getFXCMPosClosePNL(), 1e-9);
        assertEquals("pos-1", report.getFXCMPosID());
    }

    @Test
    public void positionQuantityKeepsItsSideThroughTheMessage() {
        PositionReport report = new PositionReport();
        report.setFXCMPosID("pos-2");
        // A sell of 3000 should come back as a sell, not as a signed or long quantity.
        report.setPositionQty(new PositionQty(SideFactory.SELL, 3000));
        IMessage message = report.toMessage("SID-1", factory);

        PositionReport back = (PositionReport) FixObjectFactory.toObject(message);
        assertSame(SideFactory.SELL, back.getPositionQty().getSide());
        assertEquals(3000, back.getPositionQty().getQty(), 1e-9);
        // For a sell the whole quantity is on the short side, so the long quantity is zero.
        assertEquals(0, back.getPositionQty().getLongQty(), 1e-9);
    }

    @Test
    public void unknownMessageTypeGivesNoObject() {
        // An unrecognised message type gives null rather than an exception.
        assertNull(FixObjectFactory.toObject(factory.createMessage("SID-1", "ZZ")));
    }
}
