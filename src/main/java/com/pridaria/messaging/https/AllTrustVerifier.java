/*
 * Implements every ISSLVerifier overload with an empty body, so no call ever throws
 * SSLVerifierException and any input, including null, passes verification.
 */
package com.pridaria.messaging.https;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class AllTrustVerifier implements ISSLVerifier {
    public void verifyTrust(X509Certificate[] certificates) throws SSLVerifierException {
    }

    public void verifyTrust() throws SSLVerifierException {
    }

    public void verifyTrust(PublicKey key) throws SSLVerifierException {
    }

    public void verifyTrust(PublicKey key, String authType) throws SSLVerifierException {
    }
}
