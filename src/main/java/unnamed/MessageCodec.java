/*
 * Reads and writes `ElementContainer` objects as field-numbered binary records. Field 1 is an
 * array of `ActivityRecord`s handled by `TradeRecordSerializer`, field 2 is the name and field 3
 * is the index. `readField` decodes one field at a time into the container, and `finishObject`
 * passes the finished container to `onRead`, which does nothing here.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.util.ArrayList;
import java.util.List;

public class MessageCodec extends BinaryObjectReader {

    /**
     * Holds no per-object state, so one shared instance serves every caller.
     */
    public static final MessageCodec INSTANCE = new MessageCodec();

    @Override
    public ElementContainer createObject(final int n) {
        return new ElementContainer();
    }

    @Override
    public void readField(final BinaryBusReader binaryBusReader, final Object o, final byte b, final int n, final int n2) throws BusBufferException {
        readFieldBody(binaryBusReader, (ElementContainer) o, b, n, n2);
    }

    @Override
    public void finishObject(final Object o) {
        final ElementContainer d = (ElementContainer) o;
        onRead(d);
    }

    @Override
    public int sizeOf() {
        return 58;
    }

    @Override
    public void write(final BusWriter binaryWriter, final Object o) throws BusBufferException {
        writeFields(binaryWriter, (ElementContainer) o);
    }

    public void onRead(final ElementContainer d) {
    }

    public void readFieldBody(final BinaryBusReader binaryBusReader, final ElementContainer d, final byte b, final int n, final int n2) throws BusBufferException {
        // `n` is the field number, and for field 1 `n2` is the element count; the elements are
        // read into a list and then set on the container as an array.
        if (n == 1) {
            final List<ActivityRecord> elements = new ArrayList<ActivityRecord>();
            for (int i = 0; i < n2; ++i) {
                elements.add((ActivityRecord) binaryBusReader.readObject(TradeRecordSerializer.INSTANCE));
            }
            d.setElements(elements.toArray(new ActivityRecord[elements.size()]));
        }
        else if (n == 2) {
            d.setName(binaryBusReader.readString());
        }
        else if (n == 3) {
            d.setIndex(binaryBusReader.readInt());
        }
        else {
            // Unknown field numbers are skipped using the type byte `b`, so records with extra
            // fields still read.
            this.skipField(binaryBusReader, b);
        }
    }

    public void writeFields(final BusWriter binaryWriter, final ElementContainer d) throws BusBufferException {
        // A null or empty element array and a null name are left out of the output, so reading it
        // back leaves those fields as a new `ElementContainer` has them; the index is always
        // written.
        if (d.getElements() != null && d.getElements().length > 0) {
            binaryWriter.writeArrayHeader((byte) 9, 1, d.getElements().length);
            for (int i = 0; i < d.getElements().length; ++i) {
                binaryWriter.writeObject(d.getElements()[i], TradeRecordSerializer.INSTANCE);
            }
        }
        if (d.getName() != null) {
            binaryWriter.writeFieldHeader((byte) 8, 2);
            binaryWriter.writeString(d.getName());
        }
        binaryWriter.writeFieldHeader((byte) 5, 3);
        binaryWriter.writeInt(d.getIndex());
    }
}
