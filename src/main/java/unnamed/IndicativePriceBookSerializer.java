/*
 * Reads and writes IndicativePriceBook objects field by field on the binary bus. On write, id,
 * code and sequence are always sent. Timestamp, date, bids and asks are sent only when set. On
 * read, each incoming field number is dispatched to its property, and unknown numbers are skipped
 * so they do not break the read. The class keeps no per-object state.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Binary codec for IndicativePriceBook. Field numbers map as 1 id, 2 code, 3 sequence, 4 bids, 5 asks, 6
 * timestamp and 7 date, and readField and writeFields must agree on them.
 */
public class IndicativePriceBookSerializer extends BinaryObjectReader {


    /**
     * Holds no state, so this one instance can serve every read and write.
     */
    public static final IndicativePriceBookSerializer INSTANCE = new IndicativePriceBookSerializer();

    @Override
    public void write(final BusWriter writer, final Object o) throws BusBufferException {
        writeFields(writer, (IndicativePriceBook) o);
    }

    @Override
    public int sizeOf() {
        return 1;
    }

    @Override
    public void finishObject(Object object) {
        IndicativePriceBook target = (IndicativePriceBook) object;
        this.reset(target);
    }

    public void reset(IndicativePriceBook target) {
    }

    @Override
    public void readField(BinaryBusReader reader, Object object, byte fieldType, int fieldNumber, int arrayCount) throws BusBufferException {
        readField(reader, (IndicativePriceBook) object, fieldType, fieldNumber, arrayCount);
    }


    /**
     * Case order does not matter, because fieldNumber alone picks the branch. fieldType is used
     * only to skip an unknown field.
     */
    public void readField(BinaryBusReader reader, IndicativePriceBook target, byte fieldType, int fieldNumber, int arrayCount) throws BusBufferException {
        switch (fieldNumber) {
            case 1: {
                target.id = reader.readInt();
                break;
            }
            case 2: {
                target.code = reader.readShort();
                break;
            }
            case 3: {
                target.sequence = reader.readUnsignedLong();
                break;
            }

            case 6: {
                target.timestamp = reader.readLong();
                break;
            }

            // arrayCount comes from the array header that writeFields emits. Each element is read
            // with the same RankedValueSerializer that wrote it.
            case 4: {
                RankedValue[] bids = new RankedValue[arrayCount];
                for (int i = 0; i < arrayCount; i++) {
                    bids[i] = (RankedValue) reader.readObject(RankedValueSerializer.instance);
                }
                target.bids = bids;
                break;
            }

            case 5: {
                RankedValue[] ask = new RankedValue[arrayCount];
                for (int i = 0; i < arrayCount; i++) {
                    ask[i] = (RankedValue) reader.readObject(RankedValueSerializer.instance);
                }
                target.asks = ask;
                break;
            }
            case 7: {
                target.date = reader.readDate();
                break;
            }

            default: {
                // unknown tag will be ignored
                skipField(reader, fieldType);
            }
        }
    }

    @Override
    public IndicativePriceBook createObject(int fieldNumber) {
        return new IndicativePriceBook();
    }

    public void writeFields(BusWriter writer, IndicativePriceBook object) throws BusBufferException {
        // Each header pairs a wire type byte with the field number that readField switches on.
        // Changing either one on this side breaks reading.
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(object.id);
        writer.writeFieldHeader((byte) 2, 2);
        // Narrowing to short wraps values outside -32768..32767. For example, 40000 goes out as
        // -25536 and is read back as that.
        writer.writeShort((short) object.code);
        writer.writeFieldHeader((byte) 13, 3);
        writer.writeUnsignedLong(object.sequence);

        // -1 marks an absent timestamp. No field is written, and a reader leaves the timestamp of
        // the new object untouched.
        if (object.timestamp != -1) {
            writer.writeFieldHeader((byte) 7, 6);
            writer.writeLong(object.timestamp);
        }

        if (object.date != null) {
            writer.writeFieldHeader((byte) 12, 7);
            writer.writeDate(object.date);
        }

        // A null array and an empty array are both left out, so a reader cannot tell them apart.
        if (object.bids != null && object.bids.length > 0) {
            writer.writeArrayHeader((byte) 9, 4, object.bids.length);
            for (int i = 0; i < object.bids.length; i++) {
                writer.writeObject(object.bids[i], RankedValueSerializer.instance);
            }
        }

        if (object.asks != null && object.asks.length > 0) {
            writer.writeArrayHeader((byte) 9, 5, object.asks.length);
            for (int i = 0; i < object.asks.length; i++) {
                writer.writeObject(object.asks[i], RankedValueSerializer.instance);
            }
        }

    }
}
