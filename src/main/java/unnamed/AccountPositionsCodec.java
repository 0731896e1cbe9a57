/*
 * Encodes and decodes a NetPositionResponse as numbered binary fields on the bus. writeFields
 * emits each present field as a header followed by its payload. The reader calls readField once
 * per incoming field and switches on the field id to fill the object that createObject supplied,
 * and finishObject then checks the result. Field ids match on both sides: 1 position entries (each
 * through QuoteSerializer), 2 status code byte, 3 status text, 4 boolean flags, 5 total count, 6
 * page count.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.positions.bus.bto.PositionsStatusCode;

import java.util.ArrayList;
import java.util.List;

public class AccountPositionsCodec extends BinaryObjectReader {

    /**
     * The codec has no instance fields, so this one shared object serves every read and write.
     */
    public static final AccountPositionsCodec INSTANCE = new AccountPositionsCodec();

    @Override
    public int sizeOf() {
        return 51;
    }

    @Override
    public void write(BusWriter writer, Object value) throws
            BusBufferException {
        writeFields(writer, (NetPositionResponse) value);
    }

    @Override
    public NetPositionResponse createObject(int flags) {
        return new NetPositionResponse();
    }

    @Override
    public void finishObject(Object value) throws
            BusBufferException {
        validateAccountId((NetPositionResponse) value);
    }

    public void validateAccountId(NetPositionResponse value)
            throws BusBufferException {
        // Runs from finishObject after all fields are read, so any decoded response whose total
        // count is zero or negative fails with BusBufferException.
        if (value.getTotalCount() <= 0) {
            throw new BusBufferException(
                    "Account ID invalid in " + value.toString());
        }
    }

    @Override
    public void readField(BinaryBusReader reader, Object instance, byte fieldType, int fieldId, int fieldFlags) throws BusBufferException {
        NetPositionResponse value = (NetPositionResponse) instance;
        // Here value is statically typed NetPositionResponse, so this call binds to the typed
        // overload below rather than recursing into this method.
        readField(reader, value, fieldType, fieldId, fieldFlags);
    }

    public void readField(BinaryBusReader reader, NetPositionResponse value, byte fieldType, int fieldId, int fieldFlags) throws BusBufferException {
        switch (fieldId) {
            case 1: {
                // For array fields 1 and 4, fieldFlags carries the element count that
                // writeArrayHeader wrote; a negative count throws, and zero yields an empty array.
                checkArrayLength(fieldFlags);
                final List<NetPositionEntry> positionList = new ArrayList<>();
                for (int i = 0; i < fieldFlags; i++) {
                    positionList.add((NetPositionEntry) reader.readObject(QuoteSerializer.INSTANCE));
                }
                final NetPositionEntry[] positions = positionList.toArray(new NetPositionEntry[0]);
                value.setNetPositions(positions);
            }
            break;
            case 2:
                // The byte is mapped back through PositionsStatusCode.fromValue, the inverse of
                // the getValue call on the write side.
                value.setPositionStatusCode(PositionsStatusCode.fromValue(reader.readByte()));
                break;
            case 3:
                value.setPositionStatusDetails(reader.readString());
                break;
            case 4: {
                checkArrayLength(fieldFlags);
                final List<Boolean> flagList = new ArrayList<>();
                for (int i = 0; i < fieldFlags; i++) {
                    flagList.add(reader.readBoolean());
                }
                // Unboxes into a primitive array: flags true,false arrive with count 2 and become
                // boolean[]{true, false}.
                final boolean[] flags = new boolean[flagList.size()];
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = flagList.get(i);
                }
                value.setFlags(flags);
            }
            break;
            case 5:
                value.setTotalCount(reader.readInt());
                break;
            case 6:
                value.setPageCount(reader.readInt());
                break;
            default:
                // Unknown field ids are skipped according to their type, so input that carries
                // extra fields still decodes.
                skipField(reader, fieldType);
                break;
        }
    }

    private static void checkArrayLength(int length) throws BusBufferException {
        if (length < 0) {
            throw new BusBufferException("Invalid array length " + length);
        }
    }

    public void writeFields(BusWriter w, NetPositionResponse nr) throws
            BusBufferException {
        // Null or empty arrays and a null status code or text are left out entirely, so the reader
        // never calls the matching setter for them.
        if (nr.getNetPositions() != null && nr.getNetPositions().length > 0) {
            w.writeArrayHeader((byte) 9, 1, nr.getNetPositions().length);
            for (int i = 0; i < nr.getNetPositions().length; i++) {
                w.writeObject(nr.getNetPositions()[i],QuoteSerializer.INSTANCE);
            }
        }
        if (nr.getPositionStatusCode() != null) {
            w.writeFieldHeader((byte) 1, 2);
            w.writeByte(nr.getPositionStatusCode().getValue());
        }
        if (nr.getPositionStatusDetails() != null) {
            w.writeFieldHeader((byte) 8, 3);
            w.writeString(nr.getPositionStatusDetails());
        }
        if (nr.getFlags() != null && nr.getFlags().length > 0) {
            w.writeArrayHeader((byte) 0, 4, nr.getFlags().length);
            for (int i = 0; i < nr.getFlags().length; i++) {
                w.writeBoolean(nr.getFlags()[i]);
            }
        }
        // Total and page counts are written unconditionally, so every encoded response carries
        // fields 5 and 6.
        w.writeFieldHeader((byte) 5, 5);
        w.writeInt(nr.getTotalCount());
        w.writeFieldHeader((byte) 5, 6);
        w.writeInt(nr.getPageCount());
    }

}
