/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyManagerFactory {
    private final javax.net.ssl.KeyManagerFactory mFactory;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory factory) {
        mFactory = factory;
    }

    public static final String getDefaultAlgorithm() {
        return javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm();
    }

    /**
     * Declares GeneralSecurityException, which is wider than the NoSuchAlgorithmException that the
     * public class declares for getInstance. The same holds for init below, which the public class
     * declares with KeyStoreException, NoSuchAlgorithmException and UnrecoverableKeyException.
     */
    public static final KeyManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks, char[] password) throws GeneralSecurityException {
        mFactory.init(ks, password);
    }

    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] managers = mFactory.getKeyManagers();
        KeyManager[] result = new KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            result[i] = new Wrapped(managers[i]);
        }
        return result;
    }

    /** A javax.net.ssl key manager seen through this package's X509KeyManager. */
    static class Wrapped implements X509KeyManager {
        final javax.net.ssl.KeyManager mManager;

        Wrapped(javax.net.ssl.KeyManager manager) {
            mManager = manager;
        }

        private javax.net.ssl.X509KeyManager x509() {
            return mManager instanceof javax.net.ssl.X509KeyManager ? (javax.net.ssl.X509KeyManager) mManager : null;
        }

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return x509() == null ? null : x509().getClientAliases(keyType, issuers);
        }

        public String chooseClientAlias(String keyType, Principal[] issuers) {
            return x509() == null ? null : x509().chooseClientAlias(new String[]{keyType}, issuers, null);
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return x509() == null ? null : x509().getServerAliases(keyType, issuers);
        }

        public String chooseServerAlias(String keyType, Principal[] issuers) {
            return x509() == null ? null : x509().chooseServerAlias(keyType, issuers, null);
        }

        public X509Certificate[] getCertificateChain(String alias) {
            return x509() == null ? null : x509().getCertificateChain(alias);
        }

        public PrivateKey getPrivateKey(String alias) {
            return x509() == null ? null : x509().getPrivateKey(alias);
        }
    }
}
