/*
 * Maps LiquidityProviderEntry objects to and from a field-numbered binary bus format. writeItem
 * emits fields 1 to 4, each with a header. readItemField fills a fresh entry from createObject one
 * field at a time, and finishObject hands the finished entry to the overridable onPayloadRead
 * hook.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class LiquidityProviderEntrySerializer extends BinaryObjectReader {
    /**
     * The class has no fields, so this one shared instance can serve every caller.
     */
    public static final LiquidityProviderEntrySerializer INSTANCE = new LiquidityProviderEntrySerializer();

    @Override
    public void write(BusWriter io, Object o) {
        writeItem(io, (LiquidityProviderEntry) o);
    }

    @Override
    public int sizeOf() {
        return 89;
    }

    @Override
    public void finishObject(Object item) {
        onPayloadRead((LiquidityProviderEntry) item);
    }

    @Override
    public void readField(BinaryBusReader io, Object state, byte wireType, int fieldNumber, int fieldLength) throws BusBufferException {
        readItemField(io, (LiquidityProviderEntry) state, wireType, fieldNumber, fieldLength);
    }

    /**
     * Empty hook run after an entry is fully read; override it to act on the entry.
     */
    public void onPayloadRead(LiquidityProviderEntry item) {

    }

    public void readItemField(BinaryBusReader io, LiquidityProviderEntry state, byte wireType, int fieldNumber, int fieldLength) throws BusBufferException {
        // Field numbers match writeItem: 1 id, 2 name, 3 value, 4 raw data.
        switch (fieldNumber) {
            case 1:
                state.setId(io.readInt());
                break;
            case 2:
                state.setName(io.readString());
                break;
            case 3:
                state.setValue(io.readString());
                break;
            case 4:
                // Field 4 carries fieldLength bytes, read one at a time; a length of 0 gives an
                // empty array.
                byte[] tmpA4 = new byte[fieldLength];
                for (int ii = 0; ii < fieldLength; ii++) {
                    tmpA4[ii] = io.readByte();
                }
                state.setData(tmpA4);
                break;
            default:
                // Unknown field numbers are skipped by wire type, so the rest of the record still
                // reads.
                skipField(io, wireType);
        }
    }

    @Override
    public LiquidityProviderEntry createObject(int estimateSize) {
        return new LiquidityProviderEntry();
    }

    public void writeItem(BusWriter io, LiquidityProviderEntry o) {
        io.writeFieldHeader((byte) 5, 1);
        io.writeInt(o.getId());
        io.writeFieldHeader((byte) 8, 2);
        io.writeString(o.getName());
        // Value and data are optional: a null value or empty data writes no field, so a reader
        // leaves them unset.
        if (null != o.getValue()) {
            io.writeFieldHeader((byte) 8, 3);
            io.writeString(o.getValue());
        }
        if (null != o.getData() && o.getData().length > 0) {
            io.writeArrayHeader((byte) 1, 4, o.getData().length);
            for (int i = 0; i < o.getData().length; i++) {
                io.writeByte(o.getData()[i]);
            }
        }
    }
}
