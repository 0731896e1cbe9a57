package unnamed;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted certificate that issued a given certificate.
 */
public interface IssuerLookup {
    /**
     * The certificate whose key signed the given one, or null when none is known.
     */
    X509Certificate findIssuer(X509Certificate certificate);
}
