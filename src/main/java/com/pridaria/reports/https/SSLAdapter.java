package com.pridaria.reports.https;

import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.cert.CertificateException;

/**
 * Helper object that assists clients with obeying the SSL trust verification
 * model. The constructor creates an SSLTrustAdapter object that is also used to
 * implement trust-verification tasks.
 *
 * @see     SSLTrustAdapter
 */
public class SSLAdapter {

    /**
     * Indicates that SSL trust checking succeeds at the first successful test
     * and fails only if all of them fail.
     */
    public static final int VERIFIER_OR = 0;

    /**
     * Indicates that SSL trust checking succeeds only if all tests pass.
     */
    public static final int VERIFIER_AND = 1;

    /**
     * Indicates that the SSL implementation should only perform trust checking
     * with the verifier.
     */
    public static final int VERIFIER_ONLY = 2;

    private ISSLVerifier verifier;
    private SSLTrustAdapter sslAdapter;

    /**
     * Create an SSLAdapter object that uses the default SSL processor's key and
     * certificate to authenticate itself to the remote server.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public SSLAdapter(
            ISSLVerifier verifier,
            int verifierMode)
            throws GeneralSecurityException {

        this(verifier, verifierMode, (PrivateKey) null, null);
    }

    /**
     * Create an SSLAdapter object that authenticates itself to the remote
     * server using the specified key and certificate.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @param  key                      user's private key
     * @param  certChain                user's certificate chain
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public SSLAdapter(
            ISSLVerifier verifier,
            int verifierMode,
            PrivateKey key,
            X509Certificate [] certChain)
            throws GeneralSecurityException {

        this.verifier = verifier;
        sslAdapter =
                new SSLTrustAdapter(verifier, verifierMode, key, certChain);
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
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public SSLAdapter(ISSLVerifier verifier,
                      int verifierMode,
                      KeyStore keyStore,
                      String keyStorePassword)
            throws GeneralSecurityException {

        this.verifier = verifier;
        sslAdapter =
                new SSLTrustAdapter(verifier, verifierMode, keyStore,
                                    keyStorePassword);
    }

    /**
     * Set an HTTPS connection's certificate-hostname verifier to one that
     * still refuses a certificate for another host. Nothing is done if the
     * connection is not an HTTPS connection of an available SSL implementation.
     *
     * @param  connection HTTPS URL connection whose hostname verifier is set
     * @see SSLTrustAdapter#verifySession
     */
    public static void disableHostnameVerification(URLConnection connection) {

        if (SSLTrustAdapter.isJDK14Available &&
            connection instanceof HttpsURLConnection) {
            V4ContextAdapter.disableHostnameVerification(
                    (HttpsURLConnection) connection);
        } else if (SSLTrustAdapter.isJSSEAvailable &&
                   connection instanceof com.sun.net.ssl.HttpsURLConnection) {
            V3SSEContextAdapter.disableHostnameVerification(
                    (com.sun.net.ssl.HttpsURLConnection) connection);
        }
    }

    /**
     * Retrieve a connection's peer certificates (if SSL is in effect).
     */
    public static X509Certificate[] getServerCertificates(
            URLConnection connection)
            throws GeneralSecurityException,
            SSLPeerUnverifiedException, CertificateException {

        if (SSLTrustAdapter.isJDK14Available &&
            connection instanceof HttpsURLConnection) {
            Certificate [] certs = ((HttpsURLConnection)connection).
                    getServerCertificates();
            if (certs != null) {
                X509Certificate [] x509Certs =
                        new X509Certificate[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    x509Certs[i] = (X509Certificate) certs[i];
                }
                return x509Certs;
            }
        }
        if (SSLTrustAdapter.isJSSEAvailable &&
            connection instanceof com.sun.net.ssl.HttpsURLConnection) {
            javax.security.cert.X509Certificate[] certs;
            certs = ((com.sun.net.ssl.HttpsURLConnection) connection).
                    getServerCertificateChain();
            if (certs != null) {
                return V3SSEContextAdapter.convertCertificates(certs);
            }
        }
        return null;
    }

    /**
     * Verify that a connection is trusted. If the connection is not over SSL,
     * only the first <code>verifyTrust</code> method is called. If the
     * connection is over SSL, the server's certificate chain is verified.
     *
     * @param  connection               connection for which SSL parameters are
     *                                  tested
     * @param  verifier                 verifier used for trust verification
     * @throws SSLPeerUnverifiedException if no server certificates are
     *                                  available
     * @throws SSLVerifierException     if connection verification fails
     */
    public static void verifyConnection(
            URLConnection connection,
            ISSLVerifier verifier)
            throws SSLVerifierException, SSLPeerUnverifiedException {

        if ("https".equals(connection.getURL().getProtocol())) {
            X509Certificate[] certs;
            try {
                certs = getServerCertificates(connection);
            } catch (Exception exc) {
                throw new SSLVerifierException(exc);
            }
            if (certs != null) {
                verifier.verifyTrust(certs);
            } else {
                throw new SSLPeerUnverifiedException("No server certs available");
            }
        } else {
            verifier.verifyTrust();
        }
    }

    /**
     * Bind this adapter's credentials for authentication during the SSL/TLS
     * handshake protocol.
     *
     * @param  connection               URL connection that SSL will be bound to
     * @throws GeneralSecurityException if the socket factory cannot be created
     * @throws SSLVerifierException     if the connection is not over SSL and
     *                                  trust verification fails
     * @throws RuntimeException         if no SSL implementation supports the
     *                                  connection
     */
    public void bindToConnection(URLConnection connection)
            throws GeneralSecurityException, SSLVerifierException {

        if ("https".equals(connection.getURL().getProtocol())) {
            if (SSLTrustAdapter.isJDK14Available &&
                connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(
                        sslAdapter.getSocketFactory());
            } else if (SSLTrustAdapter.isJSSEAvailable &&
                       connection instanceof com.sun.net.ssl.HttpsURLConnection) {
                ((com.sun.net.ssl.HttpsURLConnection)connection).setSSLSocketFactory(
                        sslAdapter.getSocketFactory());
            } else {
                throw new RuntimeException(SSLTrustAdapter.NO_SSL_MESSAGE);
            }
        } else {
            verifier.verifyTrust();
        }
    }

    /**
     * Retrieve the SSLTrustAdapter object used by this adapter object.
     *
     * @see     SSLAdapter
     */
    public SSLTrustAdapter getSSLTrustAdapter() {

        return sslAdapter;
    }
}
