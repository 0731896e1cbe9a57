/*
 * Decodes byte arrays into strings by charset name. An unsupported charset is rethrown as an
 * unchecked IllegalStateException that carries the charset name, so callers need no
 * checked-exception handling.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class ByteStrings {
    public static IllegalStateException encodingException(final String charsetName, final UnsupportedEncodingException e) {
        return new IllegalStateException(charsetName + ": " + e);
    }

    /**
     * Null bytes return null without touching the charset, so a bad charset name goes unnoticed
     * for null input.
     */
    public static String decode(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (final UnsupportedEncodingException e) {
            throw encodingException(charsetName, e);
        }
    }

    public static String decodeUtf8(byte[] bytes) {
        return decode(bytes, "UTF-8");
    }
}
