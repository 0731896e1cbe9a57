/*
 * Reads and writes a SimpleAccountInfo whose only field, id 1, is an array of AccountInfo objects,
 * each encoded through ItemElementCodec. Reading goes through readArray, where the flags argument
 * from readField serves as the element count. Writing emits an array header carrying the length,
 * followed by each element.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class ItemArrayCodec extends BinaryObjectReader {
    public static final ItemArrayCodec INSTANCE = new ItemArrayCodec();

    @Override
    public void write(BusWriter writer, Object value) throws BusBufferException {
        writeArray(writer, (SimpleAccountInfo) value);
    }

    @Override
    public int sizeOf() {
        return 67;
    }

    @Override
    public void finishObject(Object any) {
        onEmpty((SimpleAccountInfo) any);
    }

    @Override
    public void readField(BinaryBusReader reader, Object any, byte dataType, int rqid, int flags)
            throws BusBufferException {
        readArray(reader, (SimpleAccountInfo) any, dataType, rqid, flags);
    }

    @Override
    public SimpleAccountInfo createObject(int flags) {
        return new SimpleAccountInfo();
    }

    /* Hook points */
    public void onEmpty(SimpleAccountInfo value) {
    }

    public void readArray(BinaryBusReader reader, SimpleAccountInfo result, byte dataType, int rqid, int size)
            throws BusBufferException {
        switch (rqid) {
            case 1:
                // The array is sized by the caller's count; for example, 3 gives three readObject
                // calls, stored in order.
                AccountInfo[] elements = new AccountInfo[size];
                for (int i = 0; i < elements.length; i++) {
                    elements[i] = (AccountInfo) reader.readObject(ItemElementCodec.INSTANCE);
                }
                result.setAccounts(elements);
                break;
            default:
                skipField(reader, dataType);
        }
    }

    public void writeArray(BusWriter writer, SimpleAccountInfo value) throws BusBufferException {
        // A null or empty accounts array writes nothing at all, so reading such a value back never
        // calls setAccounts.
        if (value.getAccounts() != null && value.getAccounts().length > 0) {
            writer.writeArrayHeader((byte) 9, 1, value.getAccounts().length);
            for (int i = 0; i < value.getAccounts().length; i++) {
                writer.writeObject(value.getAccounts()[i], ItemElementCodec.INSTANCE);
            }
        }
    }
}
