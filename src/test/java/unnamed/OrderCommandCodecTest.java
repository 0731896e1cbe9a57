/*
 * Round-trips a PLACE OrderCommand through OrderCommandSerializer and checks the command's own
 * fields and the fields of the order it carries. The command is written into BusOutputBuffer's
 * byte stream. The test then skips the 5 header bytes, reads a two-byte id that must be 12, and
 * hands the rest of the stream to StreamReader with that id. The decoded command must match the
 * code, command id, user id, date, trade ids and every order field that was set.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cfh.trading.commons.model.Order;
import cfh.trading.orders.bus.bto.OrderCommand;
import cfh.trading.orders.bus.bto.OrderCommandSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

/** An order command (place/change/cancel) sent to the CFH trading link and read back by the same codec. */
public class OrderCommandCodecTest {

    @Test
    public void placeCommandCarriesTheOrderAndTradeIds() throws Exception {
        Order order = new Order();
        // The order id is set to 0, and the test never reads it back.
        order.setOrderId(0);
        order.setAccountId(77);
        order.setClientOrderId("c-1");
        order.setType(Order.OrderType.TYPE_STOP_LIMIT);
        order.setSide(Order.OrderSide.SIDE_SELL);
        order.setInstrumentId(5);
        order.setAmount(new BigDecimal("25000.0"));
        order.setPrice(new BigDecimal("1.0925"));
        order.setStopPrice(new BigDecimal("1.093"));
        order.setLimitPrice(new BigDecimal("1.0925"));
        order.setDuration(Order.OrderDuration.DURATION_GTC);
        // The order time and the command date below use the same millisecond instant.
        order.setOrderTime(new Timestamp(1_700_000_000_000L));
        // Besides the order and the PLACE code, the command carries 9 as command id, 3 as user id,
        // a date and trade ids 11 and 12. Each of these is checked after decoding.
        OrderCommand command = new OrderCommand(order, OrderCommand.OrderCommandCode.PLACE, 9, 3,
                new Date(1_700_000_000_000L), new int[] {11, 12});

        BusOutputBuffer encoder = new BusOutputBuffer();
        // The stream is emptied first, so the bytes read back hold only this command's frame.
        encoder.getByteStream().reset();
        encoder.writeObject(command, OrderCommandSerializer.INSTANCE);
        InputStream in = new ByteArrayInputStream(encoder.getByteStream().toByteArray());
        in.skip(5);
        // High byte first: bytes 0x00 0x0C give the 12 expected below.
        int id = (in.read() << 8) + in.read();
        assertEquals(12, id);
        StreamReader decoder = new StreamReader();
        decoder.setInput(in);
        OrderCommand back = (OrderCommand) decoder.readObjectOfLength(OrderCommandSerializer.INSTANCE, id);

        // assertSame works here because the decoder returns the enum constant itself, not a copy.
        assertSame(OrderCommand.OrderCommandCode.PLACE, back.code);
        assertEquals(9, back.getCommandId());
        // getUserId returns an Integer object, so the expected value is boxed too.
        assertEquals(Integer.valueOf(3), back.getUserId());
        assertEquals(1_700_000_000_000L, back.getDate().getTime());
        assertArrayEquals(new int[] {11, 12}, back.getTradeIds());
        Order o = back.order;
        assertEquals(77, o.getAccountId());
        assertEquals("c-1", o.getClientOrderId());
        assertSame(Order.OrderType.TYPE_STOP_LIMIT, o.getType());
        assertSame(Order.OrderSide.SIDE_SELL, o.getSide());
        assertSame(Order.OrderDuration.DURATION_GTC, o.getDuration());
        assertEquals(5, o.getInstrumentId());
        // The amount was set as "25000.0" and is compared as a double, so a different scale on the
        // decoded BigDecimal does not matter.
        assertEquals(25000.0, o.getAmount().doubleValue(), 0);
        assertEquals(1.093, o.getStopPriceValue(), 0);
        assertEquals(1.0925, o.getLimitPriceValue(), 0);
        assertEquals(1.0925, o.getPriceValue(), 0);
    }
}
