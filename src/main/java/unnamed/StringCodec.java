package unnamed;

import java.util.Base64;

/**
 * Turns the quote client's queued command bytes into text for the polling URL (the xcmd parameter)
 * and back: URL-safe Base64, so the text needs no further escaping. The compact form leaves out the
 * padding; decode reads both forms.
 */
public final class StringCodec {

    public static String encode(byte[] data, boolean compact) {
        Base64.Encoder encoder = compact ? Base64.getUrlEncoder().withoutPadding() : Base64.getUrlEncoder();
        return encoder.encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
