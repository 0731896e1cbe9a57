package com.pridaria.reports.https;

import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509KeyManager;
import com.sun.net.ssl.X509TrustManager;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.CertificateException;

/**
 * Adapter object for the JSSE (com.sun.net.ssl) SSL context, used when the
 * JDK 1.4 SSL classes are not available.
 */
class V3SSEContextAdapter implements IContextAdapter {

    private SSLContext context;
    private ISSLVerifier verifier;
    private int verifierMode;
    private PrivateKey privateKey;
    private X509Certificate [] certChain;
    private KeyStore keyStore;
    private String keyStorePassword;

    /**
     * Inner class that implements the <code>HostnameVerifier</code> interface
     * for JSSE HTTPS connections; it accepts a certificate only for the URL's
     * host.
     */
    public static class NullHostnameVerifier implements HostnameVerifier {
        /**
         * Compares the URL's host name with the certificate's host name.
         *
         * @return <code>true</code> if the two names are the same, ignoring case
         */
        public boolean verify(String hostname,
                              String session) {
            return hostname.equalsIgnoreCase(session);
        }
    }

    /**
     * Create a V3SSEContextAdapter object that authenticates itself to the
     * remote server using the specified key and certificate. The verifierMode
     * determines whether the assent of the SSL implementation is required if
     * this object's verifier approves the peer certificate (mode AND), whether
     * the SSL implementation's assent will suffice if this object's verifier
     * does not approve the certificate (mode OR), or whether only this
     * object's verifier is asked (mode ONLY).
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @param  key                      user's private key
     * @param  certChain                user's certificate chain
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public V3SSEContextAdapter(
            ISSLVerifier verifier,
            int verifierMode,
            PrivateKey key,
            X509Certificate [] certChain)
            throws GeneralSecurityException {

        this.verifier     = verifier;
        this.verifierMode = verifierMode;
        this.privateKey   = key;
        this.certChain    = certChain;
        this.context      = SSLContext.getInstance(ALGORITHM);

        context.init(getKeyManagers(), getTrustManagers(), null);
    }

    /**
     * Create an SSL adapter that uses the specified key store to locate the key
     * and certificate for authenticating itself to the remote server.
     *
     * @param  verifier                 remote server SSL certificate verifier
     * @param  verifierMode             verifier logical mode
     * @param  keyStore                 key store providing user's key and
     *                                   certificate chain
     * @param  keyStorePassword         password used to access the key store
     * @throws GeneralSecurityException if the SSL context cannot be created or
     *                                  initialized
     */
    public V3SSEContextAdapter(
            ISSLVerifier verifier,
            int verifierMode,
            KeyStore keyStore,
            String keyStorePassword)
            throws GeneralSecurityException {

        this.verifier         = verifier;
        this.verifierMode     = verifierMode;
        this.keyStore         = keyStore;
        this.keyStorePassword = keyStorePassword;
        this.context          = SSLContext.getInstance(ALGORITHM);

        context.init(getKeyManagers(), getTrustManagers(), null);
    }

    /**
     * Convert an array of <code>javax.security.cert.X509Certificate</code> into
     * an array of objects acceptable for all other APIs; namely,
     * <code>java.security.cert.X509Certificate</code>.
     *
     * @param  certs                    array of javax certificates to convert
     * @throws CertificateException     if a certificate cannot be encoded
     * @throws GeneralSecurityException if a certificate cannot be generated
     */
    public static X509Certificate[] convertCertificates(
            javax.security.cert.X509Certificate[] certs)
            throws GeneralSecurityException,
            CertificateException {

        int certsLength = certs.length;
        X509Certificate[] x509Certs =
                new X509Certificate[certsLength];

        for (int i = 0; i < certsLength; i++) {
            byte [] bytes = certs[i].getEncoded();

            CertificateFactory cf =
                    CertificateFactory.getInstance("X.509");
            x509Certs[i] = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(bytes));
        }
        return x509Certs;
    }

    /**
     * Set an HTTPS connection's hostname verifier to one that accepts a
     * certificate only for the URL's host.
     *
     * @param  connection               HTTPS URL connection whose hostname
     *                                   verifier is set
     */
    public static void disableHostnameVerification(
            HttpsURLConnection connection) {

        connection.setHostnameVerifier(new NullHostnameVerifier());
    }

    /**
     * Return an appropriate <code>KeyManager</code> array based on whether a
     * private key or a key store was given.
     *
     * @return                       key manager array; null for the default
     */
    private KeyManager[] getKeyManagers()
            throws GeneralSecurityException {

        if (privateKey != null) {
            return new KeyManager[]{(KeyManager)new MyKeyManager()};
        }
        if (keyStore != null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, keyStorePassword.toCharArray());
            return kmf.getKeyManagers();
        }
        return null;
    }

    /**
     * Return an appropriate <code>TrustManager</code> array that does all of
     * this object's superceding trust-checking.
     *
     * @return                       trust manager array
     */
    private TrustManager[] getTrustManagers()
            throws GeneralSecurityException {

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(V4ContextAdapter.loadCaCerts());

        TrustManager[] trustManagers = tmf.getTrustManagers();

        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                trustManagers[i] =
                        new MyTrustManager((X509TrustManager) trustManagers[i]);
                return trustManagers;
            }
        }
        throw new RuntimeException("No default X509TrustManager available");
    }

    /**
     * Return a server socket factory for the context.
     *
     * @return                       server socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                               initializing the context
     */
    @Override
    public SSLServerSocketFactory getServerSocketFactory()
            throws GeneralSecurityException {

        return context.getServerSocketFactory();
    }

    /**
     * Return a client socket factory for the context.
     *
     * @return                       client socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                               initializing the context
     */
    @Override
    public SSLSocketFactory getSocketFactory()
            throws GeneralSecurityException {

        return context.getSocketFactory();
    }

    /**
     * Inner class that implements the <code>X509KeyManager</code> interface.
     * This class provides a X509KeyManager that the SSL implementation will use
     * to get this client's (or server's) certificate and private key.
     */
    public class MyKeyManager implements X509KeyManager {

        private MyKeyManager() {
        }

        /**
         * Return the alias for the key chain.
         *
         * @param  keyType                  type of key required
         * @param  issuers                  accepted certificate issuers for key
         * @return                          the only alias
         */
        public String chooseClientAlias(
                String keyType,
                Principal[] issuers) {

            return ALIAS;
        }

        /**
         * Return the alias for the key chain.
         *
         * @param  keyType                  type of key required
         * @param  issuers                  accepted certificate issuers for key
         * @return                          the only alias
         */
        public String chooseServerAlias(
                String keyType,
                Principal[] issuers) {

            return ALIAS;
        }

        /**
         * Return the static certificate chain if the alias is the only one.
         *
         * @param  alias                    requested alias
         * @return                          static certificate chain, or null
         */
        public X509Certificate[] getCertificateChain(String alias) {

            return ALIAS.equals(alias) ? certChain : null;
        }

        /**
         * Return all possible aliases.
         *
         * @param  keyType                  desired key type
         * @param  issuers                  certificate issuers for key
         * @return                          array containing just one alias
         */
        public String[] getClientAliases(
                String keyType,
                Principal[] issuers) {

            return ALIASES;
        }

        /**
         * Return the static private key if the alias is the only one.
         *
         * @param  alias                    requested alias
         * @return                          static private key, or null
         */
        public PrivateKey getPrivateKey(String alias) {

            return ALIAS.equals(alias) ? privateKey : null;
        }

        /**
         * Return all possible aliases.
         *
         * @param  keyType                  desired key type
         * @param  issuers                  certificate issuers for key
         * @return                          array containing just one alias
         */
        public String[] getServerAliases(
                String keyType,
                Principal[] issuers) {

            return ALIASES;
        }
    }

    /**
     * Inner class that implements the <code>X509TrustManager</code> interface.
     * This class controls how certificates presented by the peer are verified.
     * If no verifier is specified, the SSL implementation's trust manager is
     * used. Otherwise VERIFIER_OR accepts a chain if either this object's
     * verifier or the base trust manager accepts it, VERIFIER_AND requires
     * both, and VERIFIER_ONLY asks only this object's verifier.
     */
    public class MyTrustManager implements X509TrustManager {

        private X509TrustManager baseManager;

        /**
         * Constructor.
         *
         * @param  baseManager              application SSL trust manager
         */
        private MyTrustManager(X509TrustManager baseManager) {

            this.baseManager = baseManager;
        }

        /**
         * Simple verification.
         * 
         * @param  certs                peer's certificate chain
         * @return                      true if certificates verify
         */
        private boolean isVerified(X509Certificate [] certs) {
            try {
                verifier.verifyTrust(certs);
                return true;
            } catch (SSLVerifierException exc) {
                return false;
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {

            return baseManager.getAcceptedIssuers();
        }

        /**
         * Verify the client's certificate chain.
         *
         * @param  certs                client's certificate chain
         * @return                      true if client's chain is trusted
         */
        @Override
        public boolean isClientTrusted(X509Certificate[] certs) {

            if (verifier == null) {
                return baseManager.isClientTrusted(certs);
            }
            switch (verifierMode) {
                case SSLAdapter.VERIFIER_AND:
                    return isVerified(certs) && baseManager.isClientTrusted(certs);
                case SSLAdapter.VERIFIER_OR:
                    return isVerified(certs) || baseManager.isClientTrusted(certs);
                case SSLAdapter.VERIFIER_ONLY:
                    return isVerified(certs);
                default:
                    throw new IllegalArgumentException("Unknown verifierMode: "
                                                       + verifierMode);
            }
        }

        /**
         * Verify the server's certificate chain.
         *
         * @param  certs                server's certificate chain
         * @return                      true if server's chain is trusted
         */
        @Override
        public boolean isServerTrusted(X509Certificate[] certs) {

            if (verifier == null) {
                return baseManager.isServerTrusted(certs);
            }
            switch (verifierMode) {
                case SSLAdapter.VERIFIER_AND:
                    return isVerified(certs) && baseManager.isServerTrusted(certs);
                case SSLAdapter.VERIFIER_OR:
                    return isVerified(certs) || baseManager.isServerTrusted(certs);
                case SSLAdapter.VERIFIER_ONLY:
                    return isVerified(certs);
                default:
                    throw new IllegalArgumentException("Unknown verifierMode: "
                                                       + verifierMode);
            }
        }
    }
}
