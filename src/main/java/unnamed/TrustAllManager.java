/*
 * Supplies an X509TrustManager and a TLSv1.2 socket factory built on it. Each client or server
 * check looks up the platform's default X509 trust manager and delegates to it, so chains are
 * checked against the default trust store. Any lookup failure surfaces as a CertificateException.
 * getTrustAllSocketFactory logs a warning and returns null if the TLS context cannot be created.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    public static SSLSocketFactory getTrustAllSocketFactory() {
        SSLSocketFactory factory = null;

        try {
            TrustAllManager manager = new TrustAllManager();
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null key managers and a null SecureRandom make SSLContext use its defaults; only
            // this manager checks certificates.
            context.init(null, new TrustManager[]{manager}, null);
            factory = context.getSocketFactory();
            return factory;
        } catch (Exception e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
            // factory is still null here, so callers receive null on failure and must check for
            // it.
            return factory;
        }
    }

    // Looks up the platform's default trust manager so that certificates are validated normally.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used. This lookup runs again on every check
            // call.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager, so the check fails instead of
        // passing.
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
