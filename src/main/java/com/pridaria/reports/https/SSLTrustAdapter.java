package com.pridaria.reports.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Helper object that assists clients with obeying the SSL trust verification
 * model. It creates the SSL context adapter for the available SSL
 * implementation.
 *
 * @see     ISSLVerifier
 * @see     SSLAdapter
 */
public class SSLTrustAdapter {

    static final String NO_SSL_MESSAGE =
            "Neither JSSE nor JDK1.4 are present so SSL is not available";

    static boolean isJDK14Available;
    static boolean isJSSEAvailable;

    private static final Class [] NO_CLASSES = new Class[0];


    static {

        try {
            Class.forName("javax.net.ssl.HttpsURLConnection");
            isJDK14Available = true;
        }
        catch (ClassNotFoundException ignore) {
            try {
                Class.forName("com.sun.net.ssl.HttpsURLConnection");
                isJSSEAvailable = true;
            }
            catch (ClassNotFoundException ignoreException) {
            }
        }
    }

    private IContextAdapter adapter;

    /**
     * Create an SSLTrustAdapter object that uses the default SSL processor's
     * key and certificate to authenticate itself to the remote server.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public SSLTrustAdapter(
            ISSLVerifier verifier,
            int verifierMode)
            throws GeneralSecurityException {

        this(verifier,verifierMode,(PrivateKey)null,null);
    }

    /**
     * Create an SSLTrustAdapter object that authenticates itself to the remote
     * server using the specified key and certificate. Attempts to use JDK 1.4
     * if available, otherwise attempts to use JSSE.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @param  key                      user's private key
     * @param  certChain                user's certificate chain
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public SSLTrustAdapter(
            ISSLVerifier verifier,
            int verifierMode,
            PrivateKey key,
            X509Certificate [] certChain)
            throws GeneralSecurityException {

        if (isJDK14Available) {
            this.adapter = new V4ContextAdapter(
                    verifier, verifierMode, key, certChain);
        } else if (isJSSEAvailable) {
            this.adapter = new V3SSEContextAdapter(
                    verifier, verifierMode, key, certChain);
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
    }

    /**
     * Create an SSL adapter that uses the specified key store to locate the key
     * and certificate for authenticating itself to the remote server.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @param  keyStore                 key store providing user's key and
     *                                  certificate chain
     * @param  keyStorePassword         password used to access the key store
     */
    public SSLTrustAdapter(
            ISSLVerifier verifier,
            int verifierMode,
            KeyStore keyStore,
            String keyStorePassword)
            throws GeneralSecurityException {

        if (isJDK14Available) {
            this.adapter = new V4ContextAdapter(
                    verifier, verifierMode, keyStore, keyStorePassword);
        } else if (isJSSEAvailable) {
            this.adapter = new V3SSEContextAdapter(
                    verifier, verifierMode, keyStore, keyStorePassword);
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
    }

    /**
     * Verify that an SSL session is trusted by passing the peer's certificate
     * chain to the verifier.
     *
     * @param  session                  SSL session whose peer certificates
     *                                  are tested
     * @param  verifier                 verifier used for trust verification
     * @throws SSLVerifierException     if trust verification fails
     * @throws SSLPeerUnverifiedException if the peer has not been verified
     */
    public static void verifySession(
            SSLSession session,
            ISSLVerifier verifier)
            throws SSLVerifierException, SSLPeerUnverifiedException {

        X509Certificate [] certs = null;

        if (isJDK14Available) {
            certs = (X509Certificate[])session.getPeerCertificates();
        } else if (isJSSEAvailable) {
            javax.security.cert.X509Certificate[] xCerts =
                    session.getPeerCertificateChain();
            if (xCerts != null) {
                try {
                    certs = V3SSEContextAdapter.convertCertificates(xCerts);
                } catch (Exception exc) {
                    throw new SSLVerifierException(exc);
                }
            }
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
        if (certs == null) {
            throw new SSLVerifierException();
        }
        verifier.verifyTrust(certs);
    }

    /**
     * Return a server socket factory for the SSL context established by this
     * object.
     *
     * @return                          server socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                                  initializing the context
     */
    public SSLServerSocketFactory getServerSocketFactory()
            throws GeneralSecurityException {

        return adapter.getServerSocketFactory();
    }

    /**
     * Return a client socket factory for the SSL context established by this
     * object.
     *
     * @return                          client socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                                  initializing the context
     */
    public SSLSocketFactory getSocketFactory()
            throws GeneralSecurityException {

        return adapter.getSocketFactory();
    }
}
