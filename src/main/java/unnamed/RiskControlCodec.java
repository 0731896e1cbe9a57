/*
 * A binary bus codec for risk control records. writeMessage picks a serializer from the record's
 * risk control type through a lazily built ordinal table, and otherwise falls back to this codec's
 * own layout. readMessage reads a leading unsigned short and dispatches to the serializer whose
 * sizeOf equals it. This codec's own layout has an id, a value, a limit and an optional flag byte.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.risk.RiskControlTypes;

public class RiskControlCodec extends BinaryObjectReader {
    /**
     * Cached ordinal-to-case table; volatile so that other threads see a fully built array.
     * Threads racing to build it produce equal tables.
     */
    public static volatile int[] ordinalMap;
    public static final RiskControlCodec INSTANCE;

    public static int[] getOrdinalMap() {
        int[] cached = ordinalMap;
        if (cached != null) {
            return cached;
        }
        // Sized from the runtime enum. A constant missing at runtime is skipped through
        // NoSuchFieldError and keeps case 0, which falls to the default writer.
        int[] map = new int[RiskControlTypes.values().length];
        try {
            map[RiskControlTypes.DAILY_MAX_LOSS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RiskControlTypes.MARGIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RiskControlTypes.NOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RiskControlTypes.NOP_CONCENTRATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[RiskControlTypes.NOP_PER_INSTRUMENT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        ordinalMap = map;
        return map;
    }

    public static BaseValueRecord readMessage(BinaryBusReader buf) throws BusBufferException {
        // The code is checked against each serializer's sizeOf in turn and also passed as the
        // length; an unmatched code goes to INSTANCE, whose sizeOf is 99.
        int fieldCode = BinaryFieldCodec.readUnsignedShort(buf);
        DailyMaxLossSerializer serializer = DailyMaxLossSerializer.INSTANCE;
        if (serializer.sizeOf() == fieldCode) {
            return (BaseValueRecord) buf.readObjectOfLength(serializer, fieldCode);
        }
        ElementSerializer elementSerializer = ElementSerializer.INSTANCE3;
        if (elementSerializer.sizeOf() == fieldCode) {
            return (BaseValueRecord) buf.readObjectOfLength(elementSerializer, fieldCode);
        }
        BusMessageSerializer busMessageSerializer = BusMessageSerializer.INSTANCE2;
        if (busMessageSerializer.sizeOf() == fieldCode) {
            return (BaseValueRecord) buf.readObjectOfLength(busMessageSerializer, fieldCode);
        }
        return (BaseValueRecord) buf.readObjectOfLength(INSTANCE, fieldCode);
    }

    public static void writeMessage(BusWriter buf, BaseValueRecord record) throws BusBufferException {
        // For example, a NOP flag maps to case 2 and is written by BusMessageSerializer.
        // NOP_PER_INSTRUMENT maps to 5, which has no case, so it is written by this codec like a
        // null type.
        RiskControlTypes controlType = RiskControlTypes.fromId(record.getFlag());
        if (controlType != null) {
            switch (getOrdinalMap()[controlType.ordinal()]) {
                case 1:
                    buf.writeObject((MarginControl) record, ElementSerializer.INSTANCE3);
                    return;
                case 2:
                case 4:
                    buf.writeObject((DefaultSettings) record, BusMessageSerializer.INSTANCE2);
                    return;
                case 3:
                    buf.writeObject((DailyMaxLossControl) record, DailyMaxLossSerializer.INSTANCE);
                    return;
            }
        }
        buf.writeObject(record, INSTANCE);
    }

    static {
        RiskControlCodec riskControlCodec = new RiskControlCodec();

        INSTANCE = riskControlCodec;
    }

    @Override
    public void write(BusWriter buf, Object obj) {
        writeFields(buf, (BaseValueRecord) obj);
    }

    @Override
    public int sizeOf() {
        return 99;
    }

    @Override
    public void finishObject(Object obj) {
        handleMessage((BaseValueRecord) obj);
    }

    @Override
    public void readField(BinaryBusReader buf, Object obj, byte b, int i, int i2) throws BusBufferException {
        readField(buf, (BaseValueRecord) obj, b, i, i2);
    }

    public void handleMessage(BaseValueRecord msg) {
    }

    /**
     * Field 1 is the int id, fields 2 and 3 are the double value and limit, and field 4 is the
     * flag byte. Any other field number is skipped by its field type, so extra fields are
     * tolerated.
     */
    public void readField(BinaryBusReader buf, BaseValueRecord record, byte fieldType, int typeCode, int fieldIndex) throws BusBufferException {
        if (typeCode != 1) {
            if (typeCode != 2) {
                if (typeCode != 3) {
                    if (typeCode != 4) {
                        skipField(buf, fieldType);
                    } else {
                        record.setFlag(buf.readByte());
                    }
                } else {
                    record.setLimit(buf.readDouble());
                }
            } else {
                record.setValue(buf.readDouble());
            }
        } else {
            record.setId(buf.readInt());
        }
    }

    @Override
    public BaseValueRecord createObject(int objectType) {
        return new BaseValueRecord();
    }

    public void writeFields(BusWriter buf, BaseValueRecord record) {
        // The header byte is the field type that readField receives and skipField uses; the int is
        // the field number that readField switches on.
        buf.writeFieldHeader((byte) 5, 1);
        buf.writeInt(record.getId());
        buf.writeFieldHeader((byte) 6, 2);
        buf.writeDouble(record.getValue());
        buf.writeFieldHeader((byte) 6, 3);
        buf.writeDouble(record.getLimit());
        // A zero flag is omitted, so reading such a record never calls setFlag.
        if (record.getFlag() != 0) {
            buf.writeFieldHeader((byte) 1, 4);
            buf.writeByte(record.getFlag());
        }
    }
}
