/*
 * Static byte helpers: comparing ranges of two arrays, bounds-checking an offset and count,
 * swapping byte order, and rethrowing any throwable unchecked.
 */
package unnamed;

import java.nio.charset.Charset;

/**
 * Utility methods for working with byte arrays.
 *
 */
public abstract class ByteArrays {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i=0; i<byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }

    public static void checkOffsetAndCount(long baseOffset, long offset, long length) {
        // OR-ing offset and length is negative if either is; e.g. size 10, offset 8, length 3
        // fails because only 2 bytes remain.
        if ((offset | length) < 0L || offset > baseOffset || baseOffset - offset < length) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", baseOffset, offset, length));
        }
    }

    public static int reverseBytesInt(int i) {
        // Reverses byte order, e.g. 0x11223344 becomes 0x44332211; the unsigned shift stops the
        // top byte sign-extending.
        return (i & -1<<24) >>> 24
                | (i & 0x00ff0000) >>>  8
                | (i & 0x0000ff00) << 8
                | (i & 0x000000ff) << 24;
    }

    public static short reverseBytesShort(short s) {
        int i = (int) s;
        return (short) ((i & 0xff00) >> 8
                | (i & 0x00ff) << 8);
    }

    public static void throwAsUnchecked(Throwable e) {
         sneakyRaise(e);
    }

    /** Throws the given throwable without declaring it. */
    public static void sneakyRaise(Throwable e) {
        try {
            throw e;
        } catch (Throwable t) {
            // Casting to the type parameter lets a checked throwable leave as if it were a
            // RuntimeException, with nothing declared.
            throw ByteArrays.<RuntimeException>rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
