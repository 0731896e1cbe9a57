package com.pridaria.reports.https;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Simple SSL trust verifier that always assents.
 *
 * @see     ISSLVerifier
 */
public class AllTrustVerifier implements ISSLVerifier {

    @Override
    public void verifyTrust()
            throws SSLVerifierException {
        // Nothing to do
    }

    @Override
    public void verifyTrust(
            PublicKey key)
            throws SSLVerifierException {
        // Nothing to do
    }

    @Override
    public void verifyTrust(
            PublicKey key,
            String algorithm)
            throws SSLVerifierException {
        // Nothing to do
    }

    @Override
    public void verifyTrust(
            X509Certificate[] certs)
            throws SSLVerifierException {
        // Nothing to do
    }
}
