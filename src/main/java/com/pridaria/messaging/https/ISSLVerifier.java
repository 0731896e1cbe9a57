/*
 * Trust checks that signal rejection by throwing SSLVerifierException; SSLAdapter calls the
 * no-argument form for non-HTTPS URLs and the chain form for HTTPS.
 */
package com.pridaria.messaging.https;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public interface ISSLVerifier {
    void verifyTrust() throws SSLVerifierException;

    void verifyTrust(PublicKey publicKey) throws SSLVerifierException;

    void verifyTrust(PublicKey publicKey, String authType) throws SSLVerifierException;

    void verifyTrust(X509Certificate[] certificates) throws SSLVerifierException;
}
