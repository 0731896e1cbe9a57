/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TrustManagerFactory {
    private final javax.net.ssl.TrustManagerFactory mFactory;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
        mFactory = factory;
    }

    public static final String getDefaultAlgorithm() {
        return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
    }

    /**
     * Declares GeneralSecurityException, which is wider than the public class, whose getInstance
     * declares NoSuchAlgorithmException and whose init declares KeyStoreException.
     */
    public static final TrustManagerFactory getInstance(String algorithm) throws GeneralSecurityException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks) throws GeneralSecurityException {
        mFactory.init(ks);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = mFactory.getTrustManagers();
        TrustManager[] result = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            result[i] = new Wrapped(managers[i]);
        }
        return result;
    }

    /** A javax.net.ssl trust manager seen through this package's X509TrustManager. */
    static class Wrapped implements X509TrustManager {
        final javax.net.ssl.TrustManager mManager;

        Wrapped(javax.net.ssl.TrustManager manager) {
            mManager = manager;
        }

        private boolean check(X509Certificate[] chain, boolean server) {
            if (!(mManager instanceof javax.net.ssl.X509TrustManager) || chain == null || chain.length == 0) {
                return false;
            }
            javax.net.ssl.X509TrustManager x = (javax.net.ssl.X509TrustManager) mManager;
            String authType = chain[0].getPublicKey().getAlgorithm();
            try {
                if (server) {
                    x.checkServerTrusted(chain, authType);
                } else {
                    x.checkClientTrusted(chain, authType);
                }
                return true;
            } catch (CertificateException e) {
                return false;
            }
        }

        public boolean isClientTrusted(X509Certificate[] chain) {
            return check(chain, false);
        }

        public boolean isServerTrusted(X509Certificate[] chain) {
            return check(chain, true);
        }

        public X509Certificate[] getAcceptedIssuers() {
            return mManager instanceof javax.net.ssl.X509TrustManager
                    ? ((javax.net.ssl.X509TrustManager) mManager).getAcceptedIssuers() : new X509Certificate[0];
        }
    }
}
