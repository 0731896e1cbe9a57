package com.pridaria.reports.https;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Interface implemented by all SSL trust verifier objects. SSL trust verifier
 * objects provide a mechanism for making sure that only trusted remote hosts
 * are given access to services using SSL protocol.
 *
 * @see     SSLAdapter
 * @see     SSLTrustAdapter
 * @see     AllTrustVerifier
 */
public interface ISSLVerifier {

    /**
     * Verify that "something" (a certificate or key) is trusted.
     *
     * @throws SSLVerifierException if trust verification fails
     */
    public abstract void verifyTrust()
            throws SSLVerifierException;

    /**
     * Verify that a key is trusted.
     *
     * @param  k                    public key from peer's certificate
     * @throws SSLVerifierException if trust verification fails
     */
    public abstract void verifyTrust(
            PublicKey k)
            throws SSLVerifierException;

    /**
     * Verify that a key is compatible with a specified signature algorithm.
     *
     * @param  k                    public key from peer's certificate
     * @param  sigAlg               expected signature algorithm
     * @throws SSLVerifierException if verification fails
     */
    public abstract void verifyTrust(
            PublicKey k,
            String sigAlg)
            throws SSLVerifierException;

    /**
     * Verify a certificate chain.
     *
     * @param  certs                peer's certificate chain
     * @throws SSLVerifierException if verification fails
     */
    public abstract void verifyTrust(
            X509Certificate [] certs)
            throws SSLVerifierException;
}
