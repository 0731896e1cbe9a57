/*
 * Round-trips the CFH link's login data (client data and the instrument list) through its
 * serializers and checks that the fields survive. roundTrip writes a message with BusOutputBuffer,
 * steps past the frame header to read the serializer id, and decodes the rest with StreamReader
 * using that id. Each test fills one message, round-trips it and compares the fields that came
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cfh.trading.clientdata.MarginComputedAt;
import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.Instrument;
import cfh.trading.commons.model.InstrumentType;
import cfh.trading.commons.model.UserAccountAccess;
import cfh.trading.instrument.bus.bto.AvailableInstruments;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;

import org.junit.Test;

/**
 * The login data of the CFH link (client data with its accounts, the instrument list) written and
 * read back through the app's serializers, framed as TradingClient frames them.
 */
public class LoginDataCodecTest {

    /**
     * Skips the first 5 bytes of the frame, then reads two bytes as a big-endian number: high byte
     * times 256 plus low byte. Bytes 0x00 0x0C give 12. That number must equal the serializer's
     * sizeOf(), and it is passed to readObjectOfLength along with the stream, which is now
     * positioned after it.
     */
    private static Object roundTrip(Object message, BinaryObjectReader serializer) throws Exception {
        BusOutputBuffer encoder = new BusOutputBuffer();
        encoder.writeObject(message, serializer);
        InputStream in = new ByteArrayInputStream(encoder.getByteStream().toByteArray());
        // A ByteArrayInputStream skips all 5 bytes when they are there, so the next two reads are
        // the id.
        in.skip(5);
        // The two reads are separate expressions evaluated left to right, so the first byte read
        // is the high one.
        int id = (in.read() << 8) + in.read();
        assertEquals(serializer.sizeOf(), id);
        StreamReader decoder = new StreamReader();
        decoder.setInput(in);
        return decoder.readObjectOfLength(serializer, id);
    }

    @Test
    public void clientDataKeepsItsAccountsAndTheirAccess() throws Exception {
        Account account = new Account();
        account.id = 501;
        account.name = "Main";
        account.setCurrencyCode("EUR");
        account.setBalance(new BigDecimal("10000.5"));
        account.setTradingRights(Account.AccountTradingRights.DISABLED_UNTIL_EOD);
        AccountRights rights = new AccountRights();
        rights.setAccount(account);
        rights.setAccess(UserAccountAccess.Access.TRADE);
        ClientData data = new ClientData();
        data.setCounterpartName("Broker");
        data.setCounterpartId(9);
        data.setUserName("trader");
        data.setAccountsRights(new AccountRights[] {rights});
        data.setMaximumOrderSize(250000);
        data.setMarginComputedAt(MarginComputedAt.COUNTERPART_LEVEL);

        ClientData back = (ClientData) roundTrip(data, ClientDataSerializer.INSTANCE);

        assertEquals("Broker", back.getCounterpartName());
        assertEquals("trader", back.getUserName());
        // A delta of 0 requires the maximum order size to come back unchanged.
        assertEquals(250000, back.getMaximumOrderSize(), 0);
        assertEquals(MarginComputedAt.COUNTERPART_LEVEL, back.getMarginComputedAt());
        assertEquals(1, back.getAccountsRights().length);
        AccountRights backRights = back.getAccountsRights()[0];
        assertEquals(UserAccountAccess.Access.TRADE, backRights.getAccess());
        // The display name is built as the name followed by the id in parentheses: "Main" and 501
        // give "Main(501)".
        assertEquals("Main(501)", backRights.getAccount().getDisplayName());
        assertEquals("EUR", backRights.getAccount().getCurrencyCode());
        // 10000.5 is exactly representable as a double, so a delta of 0 is a fair test of the
        // BigDecimal balance.
        assertEquals(10000.5, backRights.getAccount().getBalanceAsDouble(), 0);
        assertEquals(Account.AccountTradingRights.DISABLED_UNTIL_EOD, backRights.getAccount().getTradingRights());
        // The counterpart data was never set, and it comes back null rather than as an empty
        // object.
        assertNull(back.getCounterpartData());
    }

    @Test
    public void instrumentListKeepsInstrumentsAndTypes() throws Exception {
        Instrument eurusd = new Instrument();
        eurusd.setId(1);
        eurusd.setName("EUR/USD");
        eurusd.setSymbol("EURUSD");
        eurusd.setDecimals((byte) 5);
        eurusd.setMinOrderSize(new BigDecimal("1000"));
        eurusd.setCurrencyCode("USD");
        InstrumentType fx = new InstrumentType();
        fx.setId(3);
        fx.setName("FX");
        fx.setMaxFromMarket(1.5);
        fx.setMaxInMarket(0.5);
        fx.setMinStopDistance(0.0002);
        AvailableInstruments list = new AvailableInstruments();
        list.setVersion("v7");
        list.setInstruments(new Instrument[] {eurusd});
        list.setInstrumentTypes(new InstrumentType[] {fx});
        list.setUpToDate(true);

        AvailableInstruments back = (AvailableInstruments) roundTrip(list, AvailableInstrumentsSerializer.INSTANCE);

        assertEquals("v7", back.getVersion());
        // Checks that the up-to-date flag set on the list comes back true.
        assertEquals(true, back.isUpToDate());
        Instrument instrument = back.getInstruments()[0];
        assertEquals("EURUSD", instrument.getSymbol());
        // The decimals were set as the byte 5 and read back as the number 5.
        assertEquals(5, instrument.getDecimals());
        // compareTo ignores scale, unlike BigDecimal.equals, so "1000" still matches if the
        // decoder gives it a different scale.
        assertEquals(0, new BigDecimal("1000").compareTo(instrument.getMinOrderSize()));
        InstrumentType type = back.getInstrumentTypes()[0];
        assertEquals("FX", type.getName());
        assertEquals(1.5, type.getMaxFromMarket(), 0);
        assertEquals(0.5, type.getMaxInMarket(), 0);
        // A delta of 0 here requires each of these doubles to come back as the very same value.
        assertEquals(0.0002, type.getMinStopDistance(), 0);
    }
}
