/*
 * Turns an Instrument into tagged binary fields and back. Reading starts from a blank Instrument
 * made by createObject and sets one property for each field number read; writing emits a header
 * and then the value for each field in number order. The first header argument always pairs with
 * the value's kind: 5 before ints, 8 before strings, 6 before doubles, 1 before bytes and 0 before
 * the boolean. The reader sets no state of its own, so the one shared instance can serve every
 * call.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.Instrument;

import java.math.BigDecimal;

/**
 * Binary codec of an instrument of the AvailableInstruments list. Fields: 1 id, 2 name, 3 type,
 * 4 symbol, 5 contract factor, 6 decimals, 7 decimals of a full pip, 8 wide price, 9 minimum
 * order size, 10 default order size, 11 multiple of the minimum size, 12 sub-type, 13 currency.
 * Null values are left out, and unknown fields are skipped.
 */
public class InstrumentSerializer extends BinaryObjectReader<Instrument> {
    /**
     * Shared instance; it holds no per-object state.
     */
    public static final InstrumentSerializer INSTANCE = new InstrumentSerializer();

    @Override
    public int sizeOf() {
        return 28;
    }

    @Override
    public Instrument createObject(int count) {
        // The count argument is ignored, so every object starts empty and is filled by readField.
        return new Instrument();
    }

    @Override
    public void finishObject(Instrument instrument) {
    }

    /**
     * A field not read leaves the Instrument's default, so a stream without field 2 yields an
     * instrument with no name set.
     */
    @Override
    public void readField(BinaryBusReader reader, Instrument instrument, byte type, int field, int count) throws BusBufferException {
        switch (field) {
            case 1: instrument.setId(reader.readInt()); break;
            case 2: instrument.setName(reader.readString()); break;
            case 3: instrument.setType(reader.readInt()); break;
            case 4: instrument.setSymbol(reader.readString()); break;
            // Doubles come back as BigDecimal.valueOf, which goes through the double's shortest
            // decimal text; for example 0.1 reads back as 0.1 rather than its full binary
            // expansion.
            case 5: instrument.setContractFactor(BigDecimal.valueOf(reader.readDouble())); break;
            case 6: instrument.setDecimals(reader.readByte()); break;
            case 7: instrument.setDecimalFullPip(reader.readByte()); break;
            case 8: instrument.setWidePrice(BigDecimal.valueOf(reader.readDouble())); break;
            case 9: instrument.setMinOrderSize(BigDecimal.valueOf(reader.readDouble())); break;
            case 10: instrument.setDefaultOrderSize(BigDecimal.valueOf(reader.readDouble())); break;
            case 11: instrument.setMultipleOfMinOrderSize(reader.readBoolean()); break;
            case 12: instrument.setSubType(reader.readInt()); break;
            case 13: instrument.setCurrencyCode(reader.readString()); break;
            // The type byte from the header tells skipField how much to skip, so later known
            // fields still line up.
            default: skipField(reader, type);
        }
    }

    @Override
    public void write(BusWriter writer, Instrument instrument) {
        // Fields 1, 3, 6, 7 and 11 are primitives and are written every time.
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(instrument.getId());
        if (instrument.getName() != null) {
            writer.writeFieldHeader((byte) 8, 2);
            writer.writeString(instrument.getName());
        }
        writer.writeFieldHeader((byte) 5, 3);
        writer.writeInt(instrument.getType());
        if (instrument.getSymbol() != null) {
            writer.writeFieldHeader((byte) 8, 4);
            writer.writeString(instrument.getSymbol());
        }
        if (instrument.getContractFactor() != null) {
            writer.writeFieldHeader((byte) 6, 5);
            writer.writeDouble(instrument.getContractFactor().doubleValue());
        }
        writer.writeFieldHeader((byte) 1, 6);
        writer.writeByte(instrument.getDecimals());
        writer.writeFieldHeader((byte) 1, 7);
        writer.writeByte(instrument.getDecimalFullPip());
        if (instrument.getWidePrice() != null) {
            writer.writeFieldHeader((byte) 6, 8);
            writer.writeDouble(instrument.getWidePrice().doubleValue());
        }
        if (instrument.getMinOrderSize() != null) {
            writer.writeFieldHeader((byte) 6, 9);
            writer.writeDouble(instrument.getMinOrderSize().doubleValue());
        }
        if (instrument.getDefaultOrderSize() != null) {
            writer.writeFieldHeader((byte) 6, 10);
            writer.writeDouble(instrument.getDefaultOrderSize().doubleValue());
        }
        writer.writeFieldHeader((byte) 0, 11);
        writer.writeBoolean(instrument.isMultipleOfMinOrderSize());
        // Sub-type is checked for null because it is optional; it is read back with readInt.
        if (instrument.getSubType() != null) {
            writer.writeFieldHeader((byte) 5, 12);
            writer.writeInt(instrument.getSubType());
        }
        if (instrument.getCurrencyCode() != null) {
            writer.writeFieldHeader((byte) 8, 13);
            writer.writeString(instrument.getCurrencyCode());
        }
    }
}
