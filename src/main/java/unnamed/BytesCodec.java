/*
 * Serializes a GzipBuffer as one byte-array field, field 1, on the bus and reads it back. Writing
 * closes any gzip stream, writes an array header with the byte count, then the buffered bytes.
 * Reading puts field 1 into a fresh array and skips other fields.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.IOException;

public class BytesCodec extends BinaryObjectReader {

    public static final BytesCodec INSTANCE = new BytesCodec();

    @Override
    public void write(BusWriter stream, Object value) throws BusBufferException {
        writeBytes(stream, (GzipBuffer) value);
    }

    @Override
    public int sizeOf() {
        return 0;
    }

    @Override
    public void finishObject(Object object) {
        clearValue((GzipBuffer) object);
    }

    @Override
    public void readField(BinaryBusReader stream, Object value, byte tag, int field, int size) throws BusBufferException {
        readChunk(stream, (GzipBuffer) value, tag, field, size);
    }

    public void clearValue(GzipBuffer value) {
    }

    public void readChunk(BinaryBusReader stream, GzipBuffer value, byte tag, int field, int size) throws BusBufferException {
        switch (field) {
            case 1:
                // A negative size would make the array allocation throw, so it is reported as a
                // bus buffer error instead.
                if (size < 0) {
                    throw new BusBufferException(new IOException("Invalid field size: " + size));
                }
                byte[] bytes = new byte[size];
                value.data = bytes;

                stream.readRawBytes(bytes, size);
                break;
            default:
                skipField(stream, tag);
        }

    }

    @Override
    public GzipBuffer createObject(int size) {
        return new GzipBuffer();
    }

    public void writeBytes(BusWriter stream, GzipBuffer value) throws BusBufferException {
        try {
            // The stream is closed before the byte count is taken; an IOException from closing is
            // wrapped as a bus buffer error.
            if (value.gzipStream != null) {
                value.gzipStream.close();
            }
        } catch (IOException e) {
            throw new BusBufferException(e);
        }

        // An exact class match, not instanceof, selects getCount for LengthPrefixedOutputStream;
        // any other stream, subclasses included, reports size().
        if (value.byteStream.getClass() == LengthPrefixedOutputStream.class) {
            stream.writeArrayHeader(((byte) 1), 1, ((LengthPrefixedOutputStream) value.byteStream).getCount());
        } else {
            stream.writeArrayHeader(((byte) 1), 1, value.byteStream.size());
        }


        stream.writeTo(value.byteStream);
    }
}
