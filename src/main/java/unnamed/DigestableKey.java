package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A key that can add its bytes to a MessageDigest.
 */
public interface DigestableKey {
    /**
     * Charset is looked up once and shared by implementations.
     */
    public static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");

    /**
     * Updates the digest with the key's bytes.
     *
     * @param digest the digest to update with the key's bytes
     */
    @SuppressWarnings("ParameterHidesMemberVariable")
    void updateDigest(MessageDigest digest);

    /**
     * Equal keys must return equal hash codes.
     */
    @SuppressWarnings("EqualsDoesntCheckParameterClass")
    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
