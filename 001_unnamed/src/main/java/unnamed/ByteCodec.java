package unnamed;

import java.util.Arrays;
import java.util.Base64;

/**
 * The reversible encoding that StringCache keeps its values in: encode turns a range of bytes
 * into its Base64 form, decode turns such a range back into the original bytes.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static byte[] encode(byte[] data, int offset, int length) {
        return Base64.getEncoder().encode(Arrays.copyOfRange(data, offset, offset + length));
    }

    public static byte[] decode(byte[] data, int offset, int length) {
        return Base64.getDecoder().decode(Arrays.copyOfRange(data, offset, offset + length));
    }
}
