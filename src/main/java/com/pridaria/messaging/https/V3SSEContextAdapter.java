/*
 * Builds one SSLContext on the com.sun.net.ssl API, with key material from either a key store with
 * its password or a private key with its certificate chain. The trust managers come from the
 * runtime's cacerts store, and the X509 one is wrapped so that an optional ISSLVerifier joins the
 * default trust decision as verifierMode selects. Socket factories for clients and servers are
 * then taken from that context. Static helpers set a hostname verifier on a connection and convert
 * javax.security.cert certificates to java.security.cert ones.
 */
package com.pridaria.messaging.https;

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

class V3SSEContextAdapter implements IContextAdapter {
    private SSLContext context;
    private X509Certificate[] certChain;
    private KeyStore keyStore;
    private String keyStorePassword;
    private PrivateKey privateKey;
    private ISSLVerifier verifier;
    /**
     * 0 accepts if either the verifier or the base manager accepts, 1 needs both, and 2 uses the
     * verifier alone; any other value is not checked at construction and throws
     * IllegalArgumentException only when a chain is checked.
     */
    private int verifierMode;

    /**
     * The legacy interface reports trust as a boolean, so rejection is returned as false rather
     * than thrown.
     */
    public class MyTrustManager implements X509TrustManager {
        private X509TrustManager baseManager;

        private MyTrustManager(X509TrustManager baseManager) {
            this.baseManager = baseManager;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return this.baseManager.getAcceptedIssuers();
        }

        public boolean isClientTrusted(X509Certificate[] cerChain) {
            if (V3SSEContextAdapter.this.verifier != null) {
                switch (V3SSEContextAdapter.this.verifierMode) {
                    case 0:
                        // Because of the short-circuit, the base manager is asked only when the
                        // verifier rejects the chain.
                        return isVerified(cerChain) || this.baseManager.isClientTrusted(cerChain);
                    case 1:
                        // The verifier runs first, and the base manager is skipped once the
                        // verifier rejects.
                        return isVerified(cerChain) && this.baseManager.isClientTrusted(cerChain);
                    case 2:
                        return isVerified(cerChain);
                    default:
                        throw new IllegalArgumentException("Unknown verifierMode: " + V3SSEContextAdapter.this.verifierMode);
                }
            } else {
                // With no verifier, the mode is ignored.
                return this.baseManager.isClientTrusted(cerChain);
            }
        }

        public boolean isServerTrusted(X509Certificate[] cerChain) {
            if (V3SSEContextAdapter.this.verifier != null) {
                switch (V3SSEContextAdapter.this.verifierMode) {
                    case 0:
                        return isVerified(cerChain) || this.baseManager.isServerTrusted(cerChain);
                    case 1:
                        return isVerified(cerChain) && this.baseManager.isServerTrusted(cerChain);
                    case 2:
                        return isVerified(cerChain);
                    default:
                        throw new IllegalArgumentException("Unknown verifierMode: " + V3SSEContextAdapter.this.verifierMode);
                }
            } else {
                return this.baseManager.isServerTrusted(cerChain);
            }
        }

        /**
         * Only SSLVerifierException becomes false; any other runtime exception from verifyTrust
         * propagates.
         */
        private boolean isVerified(X509Certificate[] cerChain) {
            try {
                V3SSEContextAdapter.this.verifier.verifyTrust(cerChain);
                return true;
            } catch (SSLVerifierException e) {
                return false;
            }
        }
    }

    public V3SSEContextAdapter(ISSLVerifier verifier, int verifierMode, KeyStore myKeyStore, String myKeyStorePassword) throws GeneralSecurityException {
        this.verifier = verifier;
        this.verifierMode = verifierMode;
        this.keyStore = myKeyStore;
        this.keyStorePassword = myKeyStorePassword;
        // Fields are assigned before init because getKeyManagers and getTrustManagers read them.
        SSLContext instance = SSLContext.getInstance(ALGORITHM);
        this.context = instance;
        instance.init(getKeyManagers(), getTrustManagers(), null);
    }

    /**
     * keyStore stays null here, so getKeyManagers takes the private-key branch whenever privateKey
     * is non-null.
     */
    public V3SSEContextAdapter(ISSLVerifier verifier, int verifierMode, PrivateKey privateKey, X509Certificate[] certChain) throws GeneralSecurityException {
        this.verifier = verifier;
        this.verifierMode = verifierMode;
        this.privateKey = privateKey;
        this.certChain = certChain;
        SSLContext instance = SSLContext.getInstance(ALGORITHM);
        this.context = instance;
        instance.init(getKeyManagers(), getTrustManagers(), null);
    }

    public static class NullHostnameVerifier implements HostnameVerifier {
        public boolean verify(String host, String session) {
            // Returns true only when the host equals the session string, ignoring case; for
            // example, "Example.org" against "example.org" gives true.
            return host.equalsIgnoreCase(session);
        }
    }

    /**
     * Affects only the given connection, not the default for other connections.
     */
    public static void disableHostnameVerification(HttpsURLConnection con) {
        con.setHostnameVerifier(new NullHostnameVerifier());
    }

    private KeyManager[] getKeyManagers() throws GeneralSecurityException {
        // A private key wins over a key store if both were set.
        if (this.privateKey != null) {
            return new KeyManager[]{new MyKeyManager()};
        } else if (this.keyStore != null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // A key store with a null password throws NullPointerException here.
            kmf.init(this.keyStore, this.keyStorePassword.toCharArray());
            return kmf.getKeyManagers();
        } else {
            return null;
        }
    }

    private TrustManager[] getTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust anchors come from V4ContextAdapter.loadCaCerts in both constructors, so the key
        // store passed in never acts as a trust store.
        tmf.init(V4ContextAdapter.loadCaCerts());
        TrustManager[] trustManagers = tmf.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                // Only the first X509TrustManager is replaced, and the method returns right away.
                trustManagers[i] = new MyTrustManager((X509TrustManager) trustManagers[i]);
                return trustManagers;
            }
        }
        throw new RuntimeException("No default X509TrustManager available");
    }

    public SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException {
        return this.context.getServerSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
        return this.context.getSocketFactory();
    }

    /**
     * Re-parses each certificate's DER encoding, keeping the order; an empty array gives an empty
     * result, and a null array throws NullPointerException.
     */
    public static X509Certificate[] convertCertificates(javax.security.cert.X509Certificate[] jSSECerts) throws GeneralSecurityException, CertificateException {
        int n = jSSECerts.length;
        X509Certificate[] result = new X509Certificate[n];
        for (int i = 0; i < n; i++) {
            ByteArrayInputStream bais = new ByteArrayInputStream(jSSECerts[i].getEncoded());
            result[i] = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(bais);
        }
        return result;
    }

    /**
     * Serves the one key pair held by the outer adapter under the single alias "OneAndOnly".
     */
    public class MyKeyManager implements X509KeyManager {
        private MyKeyManager() {
        }

        public String chooseClientAlias(String keyType, Principal[] issuers) {
            // The key type and the issuers are ignored.
            return "OneAndOnly";
        }

        public String chooseServerAlias(String keyType, Principal[] issuers) {
            return "OneAndOnly";
        }

        public X509Certificate[] getCertificateChain(String alias) {
            // Any other alias gives null, so only "OneAndOnly" yields the stored chain.
            if ("OneAndOnly".equals(alias)) {
                return V3SSEContextAdapter.this.certChain;
            }
            return null;
        }

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return IContextAdapter.ALIASES;
        }

        public PrivateKey getPrivateKey(String alias) {
            if ("OneAndOnly".equals(alias)) {
                return V3SSEContextAdapter.this.privateKey;
            }
            return null;
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return IContextAdapter.ALIASES;
        }
    }
}
