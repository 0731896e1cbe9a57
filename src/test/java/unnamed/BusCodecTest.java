/*
 * Sends trading-link objects through BusOutputBuffer and back through StreamReader, and checks
 * which fields survive, how unset values read back, and how the reader copes with unknown fields,
 * wrong-typed reads and zig-zag varints. frame writes one message with its serializer. read strips
 * the header the way the trading client does, checks the size and the id, and hands the rest to
 * the same serializer. Most tests go frame then read with one serializer, so writer and reader
 * must agree on field ids and types.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cfh.trading.authentication.AuthenticationResult;
import cfh.trading.authentication.AuthenticationResultSerializer;
import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.bus.io.binary.BusBufferExceptionInvalidType;
import cfh.trading.commons.model.MarginRequirementProfile;
import cfh.trading.margins.bus.bto.MarginComputedUpdate;
import cfh.trading.margins.bus.bto.MarginComputedUpdateSerializer;
import cfh.trading.margins.bus.bto.MarginComputedUpdateType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The binary bus format of the CFH trading link, through the app's own writer (BusOutputBuffer),
 * reader (StreamReader) and serializers: a frame is 5 header bytes, the message id (the
 * serializer's sizeOf), the fields and the end marker 10.
 */
public class BusCodecTest {

    /**
     * Resets the encoder's byte stream first, so the array holds this one frame and nothing
     * buffered before it.
     */
    private static byte[] frame(Object message, BinaryObjectReader serializer) {
        BusOutputBuffer encoder = new BusOutputBuffer();
        encoder.getByteStream().reset();
        encoder.writeObject(message, serializer);
        return encoder.getByteStream().toByteArray();
    }

    /** Reads a frame the way TradingClient's reader loop does. */
    private static Object read(byte[] frame, BinaryObjectReader serializer) throws Exception {
        InputStream in = new ByteArrayInputStream(frame);
        // The first header byte is read and not checked.
        in.read();
        // Four bytes make the length, big-endian, so 0, 0, 1, 2 would give 256 + 2 = 258; it must
        // equal the count of bytes after the 5-byte header.
        int size = (in.read() << 24) + (in.read() << 16) + (in.read() << 8) + in.read();
        assertEquals(frame.length - 5, size);
        // Two more big-endian bytes are the message id, which must equal the serializer's sizeOf
        // value.
        int id = (in.read() << 8) + in.read();
        assertEquals(serializer.sizeOf(), id);
        StreamReader decoder = new StreamReader();
        // The stream is handed over after the header, so the decoder starts at the first field.
        decoder.setInput(in);
        return decoder.readObjectOfLength(serializer, id);
    }

    @Test
    public void marginProfileRoundTripKeepsFieldsAndLeavesUnsentOptionalUnset() throws Exception {
        MarginRequirementProfile profile = new MarginRequirementProfile();
        profile.setId(42);
        profile.setName("Standard");
        profile.setFxMarginType(MarginRequirementProfile.MarginType.CREDIT_LIMIT);
        profile.setDefaultFxSpotMargin(0.02);
        // Only some setters are called; DailyMaxLossPercent stays unset, so the reader must leave
        // it null rather than fill in a default.
        profile.setOwner(7);

        MarginRequirementProfile back = (MarginRequirementProfile) read(frame(profile, MarginRequirementProfileSerializer.INSTANCE),
                MarginRequirementProfileSerializer.INSTANCE);

        assertEquals(42, back.getId());
        assertEquals("Standard", back.getName());
        assertEquals(MarginRequirementProfile.MarginType.CREDIT_LIMIT, back.getFxMarginType());
        assertEquals(0.02, back.getDefaultFxSpotMargin(), 0);
        assertEquals(7, back.getOwner());
        assertNull(back.getDailyMaxLossPercent());
    }

    @Test
    public void marginUpdateCarriesRiskControlsOfEachKind() throws Exception {
        MarginComputedUpdate update = new MarginComputedUpdate();
        update.setEntityId(1001);
        update.setMarginComputed(1500.5);
        update.setBalance(25000);
        update.setUpdateType(MarginComputedUpdateType.INCREMENT);
        DailyMaxLossControl dailyMaxLoss = new DailyMaxLossControl();
        dailyMaxLoss.setId(3);
        dailyMaxLoss.setValue(120);
        dailyMaxLoss.setLimit(500);
        dailyMaxLoss.setEodEquity(24800.0);
        MarginControl margin = new MarginControl();
        margin.setId(4);
        margin.setValue(0.5);
        // A raw List holding two kinds of risk control; the reader must restore each one as its
        // own class, in order.
        List controls = new ArrayList();
        controls.add(dailyMaxLoss);
        controls.add(margin);
        update.setRiskControlUpdates(controls);

        MarginComputedUpdate back = (MarginComputedUpdate) read(frame(update, MarginComputedUpdateSerializer.INSTANCE),
                MarginComputedUpdateSerializer.INSTANCE);

        assertEquals(1001, back.getEntityId());
        assertEquals(1500.5, back.getMarginComputed(), 0);
        assertEquals(25000, back.getBalance(), 0);
        // OpenPL was never set and reads back as -1.
        assertEquals(-1, back.getOpenPL(), 0);
        assertEquals(MarginComputedUpdateType.INCREMENT, back.getUpdateType());
        assertEquals(2, back.getRiskControlUpdates().size());
        assertEquals(dailyMaxLoss, back.getRiskControlUpdates().get(0));
        assertEquals(24800.0, ((DailyMaxLossControl) back.getRiskControlUpdates().get(0)).getEodEquity(), 0);
        assertTrue(back.getRiskControlUpdates().get(1) instanceof MarginControl);
        assertEquals(margin, back.getRiskControlUpdates().get(1));
    }

    @Test
    public void marginUpdateCarriesItsNetPositions() throws Exception {
        MarginComputedUpdate update = new MarginComputedUpdate();
        update.setEntityId(1001);
        NetPositionEntry position = new NetPositionEntry();
        // Only high and index are set on the entry; the one-element array must come back with
        // both.
        position.setHigh(1.0852);
        position.setIndex(5);
        update.setNetPositions(new NetPositionEntry[] {position});

        MarginComputedUpdate back = (MarginComputedUpdate) read(frame(update, MarginComputedUpdateSerializer.INSTANCE),
                MarginComputedUpdateSerializer.INSTANCE);

        assertEquals(1, back.getNetPositions().length);
        assertEquals(1.0852, back.getNetPositions()[0].getHigh(), 0);
        assertEquals(5, back.getNetPositions()[0].getIndex());
    }

    @Test
    public void priceBookKeepsItsLevelsAndPricesAtTheMiddle() throws Exception {
        IndicativePriceBook book = new IndicativePriceBook();
        book.id = 12;
        book.code = 3;
        book.sequence = 99;
        RankedValue bid = new RankedValue();
        bid.value = 1.0850;
        RankedValue ask = new RankedValue();
        ask.value = 1.0852;
        // The ask gets state 2; the bid's state is left unset and reads back as -1.
        ask.state = 2;
        book.bids = new RankedValue[] {bid};
        book.asks = new RankedValue[] {ask};

        IndicativePriceBook back = (IndicativePriceBook) read(frame(book, IndicativePriceBookSerializer.INSTANCE), IndicativePriceBookSerializer.INSTANCE);

        assertEquals(12, back.getInstrumentId());
        assertEquals(99, back.sequence);
        // Timestamp and date were never set and read back as -1 and null.
        assertEquals(-1, back.getTimestamp());
        assertNull(back.date);
        assertEquals(-1, back.getBids()[0].state);
        assertEquals(2, back.getAsks()[0].state);
        // With both sides present the price is the midpoint, (1.0850 + 1.0852) / 2 = 1.0851; with
        // the asks cleared it falls back to the bid, 1.0850.
        assertEquals(1.0851, back.getPrice(), 1e-9);
        back.asks = null;
        assertEquals(1.0850, back.getPrice(), 0);
    }

    @Test
    public void authenticationResultKeepsPasswordPolicyBrokerAndOtpSecret() throws Exception {
        AuthenticationResult result = new AuthenticationResult();
        result.setReason(AuthenticationResult.Reason.SUCCESS);
        PasswordPolicyResponse policy = new PasswordPolicyResponse();
        policy.setMinLength((short) 8);
        policy.setDigit(true);
        // Password policy and broker info are nested objects inside the result, read back through
        // the result's serializer.
        result.setPasswordPolicyResponse(policy);
        BrokerInfo broker = new BrokerInfo();
        broker.setBrokerName("CFH");
        result.setBrokerInfo(broker);
        result.setOtpSharedSecret("JBSWY3DP");

        AuthenticationResult back = (AuthenticationResult) read(frame(result, AuthenticationResultSerializer.INSTANCE),
                AuthenticationResultSerializer.INSTANCE);

        assertEquals(8, back.getPasswordPolicyResponse().getMinLength());
        assertTrue(back.getPasswordPolicyResponse().hasDigit());
        assertEquals("CFH", back.getBrokerInfo().getBrokerName());
        assertEquals("JBSWY3DP", back.getOtpSharedSecret());
    }

    @Test
    public void readerSkipsFieldsItDoesNotKnow() throws Exception {
        BusOutputBuffer encoder = new BusOutputBuffer();
        // The value is null; this writer ignores it and emits raw fields: a string under field 9,
        // a three-int array under field 10, then the int 77 under field 1.
        encoder.writeObject(null, new BinaryObjectReader<Object>() {
            @Override
            public void write(BusWriter writer, Object value) {
                writer.writeFieldHeader((byte) 8, 9);
                writer.writeString("unknown");
                writer.writeArrayHeader((byte) 5, 10, 3);
                writer.writeInt(1);
                writer.writeInt(2);
                writer.writeInt(3);
                writer.writeFieldHeader((byte) 5, 1);
                writer.writeInt(77);
            }

            @Override
            public int sizeOf() {
                // Borrows the profile serializer's id, so read's id check passes and the frame is
                // decoded as a MarginRequirementProfile.
                return MarginRequirementProfileSerializer.INSTANCE.sizeOf();
            }

            @Override
            public Object createObject(int count) {
                return null;
            }

            @Override
            public void readField(BinaryBusReader reader, Object value, byte type, int field, int count) {
            }

            @Override
            public void finishObject(Object value) {
            }
        });

        MarginRequirementProfile back = (MarginRequirementProfile) read(encoder.getByteStream().toByteArray(),
                MarginRequirementProfileSerializer.INSTANCE);

        // Fields 9 and 10 are expected to be skipped whole, array elements included, so the
        // profile reader still reaches field 1 and takes 77 as the id.
        assertEquals(77, back.getId());
    }

    @Test
    public void readingAFieldAsTheWrongTypeFails() throws Exception {
        StreamReader decoder = new StreamReader();
        // One field: type 8 (string), id 1, then the end marker.
        decoder.setInput(new ByteArrayInputStream(new byte[] {8, 1, 0, 1, 'x', 10}));
        decoder.remaining = 0;
        assertTrue(decoder.isNullValue());
        try {
            // The type check must fail without consuming the field, since readString afterwards
            // still gets "x".
            decoder.readInt();
            fail("an int was read from a string field");
        } catch (BusBufferExceptionInvalidType expected) {
            // expected
        }
        assertEquals("x", decoder.readString());
        assertTrue(!decoder.isNullValue());
    }

    @Test
    public void zigZagIntsReadBackSigned() throws BusBufferException {
        StreamReader decoder = new StreamReader();
        // 3 -> -2, 4 -> 2, 0xAC 0x02 -> 300 -> 150
        decoder.setInput(new ByteArrayInputStream(new byte[] {3, 4, (byte) 0xAC, 0x02}));
        // Zig-zag maps an even n to n / 2 and an odd n to -(n + 1) / 2; 0xAC 0x02 is a varint of
        // 7-bit groups, low group first: 0x2C + 2 * 128 = 300.
        assertEquals(-2, BusVarintCodec.readZigZagInt(decoder));
        assertEquals(2, BusVarintCodec.readZigZagInt(decoder));
        assertEquals(150, BusVarintCodec.readZigZagInt(decoder));
    }
}
