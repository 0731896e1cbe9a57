/*
 * Reads and writes Item69 records as tagged binary fields: writeFields emits a header and then the
 * value for ids 1 to 4, in that order, and readField switches on the field id to call the matching
 * setter. The generic overrides cast the Object to Item69 and delegate to the typed methods. After
 * reading, finishObject routes to the onEmpty hook, which does nothing here.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class Item69Codec extends BinaryObjectReader {
    public static final Item69Codec INSTANCE = new Item69Codec();

    @Override
    public void write(BusWriter writer, Object value) {
        writeFields(writer, (Item69) value);
    }

    @Override
    public int sizeOf() {
        return 69;
    }

    @Override
    public void finishObject(Object any) {
        onEmpty((Item69) any);
    }

    @Override
    public void readField(BinaryBusReader reader, Object any, byte dataType, int rqid, int flags)
            throws BusBufferException {
        readField(reader, (Item69) any, dataType, rqid, flags);
    }

    @Override
    public Item69 createObject(int flags) {
        return new Item69();
    }

    /* Hook points */
    public void onEmpty(Item69 value) {
    }

    /**
     * Field ids match writeFields: 1 is name, 2 quantity, 3 price, 4 note. Any other id is passed
     * to skipField with its data type, so unknown fields leave the result untouched.
     */
    public void readField(BinaryBusReader reader, Item69 result, byte dataType, int rqid, int flags)
            throws BusBufferException {
        switch (rqid) {
            case 1:
                result.setName(reader.readString());
                break;
            case 2:
                result.setQuantity(reader.readInt());
                break;
            case 3:
                result.setPrice(reader.readInt());
                break;
            case 4:
                result.setNote(reader.readString());
                break;
            default:
                skipField(reader, dataType);
        }
    }

    public void writeFields(BusWriter writer, Item69 value) {
        writer.writeFieldHeader((byte) 8, 1);
        writer.writeString(value.getName());
        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(value.getQuantity());
        writer.writeFieldHeader((byte) 5, 3);
        writer.writeInt(value.getPrice());
        writer.writeFieldHeader((byte) 8, 4);
        writer.writeString(value.getNote());
    }
}
