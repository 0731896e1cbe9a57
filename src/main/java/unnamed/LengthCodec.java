/*
 * Stores array lengths as two unsigned bytes, high byte first, so readLength and writeLength must
 * keep the same byte order.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Reads and writes 2 byte, unsigned array length field.
 */
public abstract class LengthCodec {

    public static int readLength(BinaryBusReader r) throws BusBufferException {
        // The high byte is read first, and masking with 255 stops sign extension, so bytes 0x01
        // then 0x02 give 258.
        return ((r.readRawByte() & 255) << 8) + (r.readRawByte() & 255);
    }

    public static void writeLength(BusWriter w, int length) {
        if ((length < 0) || (length > 65535)) {
            throw new IllegalArgumentException("Array length: " + length);
        }
        w.writeByte((byte) (length >>> 8));
        w.writeByte((byte) length);
    }
}
