/*
 * Decodes zig-zag varints from a BinaryBusReader: seven payload bits per byte, low group first,
 * with a set top bit meaning another byte follows. Input longer than ten bytes throws
 * BusBufferException.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public abstract class BusVarintCodec {
    /**
     * Bounds of a signed 28-bit value: -134217728 to 134217727.
     */
    public static final int MIN_INT28 = (-(int) Math.pow(2, 28)) / 2;
    public static final int MAX_INT28 = ((int) Math.pow(2, 28)) / 2 - 1;

    public static final long MIN_LONG56 = (-(long) Math.pow(2, 56)) / 2;
    public static final long MAX_LONG56 = ((long) Math.pow(2, 56)) / 2 - 1;

    public static int readZigZagInt(BinaryBusReader src) throws BusBufferException {
        byte b = src.readRawByte();

        int encoded = 0;
        if (b >= 0) {
            // Zig-zag decode: 3 gives -2 and 4 gives 2. For the bytes 0x96 0x01 the value is 22 |
            // 1<<7 = 150, which decodes to 75.
            return -(b & 1) ^ (b >>> 1);
        }
        encoded |= (b & 0x7f);

        b = src.readRawByte();
        if (b >= 0) {
            encoded |= b << 7;
            return -(encoded & 1) ^ (encoded >>> 1);
        }
        encoded |= (b & 0x7f) << 7;

        b = src.readRawByte();
        if (b >= 0) {
            encoded |= b << 14;
            return -(encoded & 1) ^ (encoded >>> 1);
        }
        encoded |= (b & 0x7f) << 14;

        b = src.readRawByte();
        if (b >= 0) {
            encoded |= b << 21;
            return -(encoded & 1) ^ (encoded >>> 1);
        }
        encoded |= (b & 0x7f) << 21;

        b = src.readRawByte();
        encoded |= b << 28;
        if (b >= 0) {
            return -(encoded & 1) ^ (encoded >>> 1);
        }

        // Discard upper 32 bits.
        for (int i = 0; i < 5; i++) {
            if (src.readRawByte() >= 0) {
                return -(encoded & 1) ^ (encoded >>> 1);
            }
        }
        throw new BusBufferException("Malformed int!");
    }

    public static long readZigZagLong(BinaryBusReader src) throws BusBufferException {
        long encoded = 0;
        // Takes at most ten bytes (shifts 0 to 63) and throws if the last one still signals
        // continuation.
        for (int i = 0; i < 64; i += 7) {
            byte b = src.readRawByte();
            encoded |= (long) (b & 0x7f) << i;
            if ((b & 0x80) == 0) {
                return -(encoded & 1) ^ (encoded >>> 1);
            }
        }
        throw new BusBufferException("Malformed long!");
    }
}
