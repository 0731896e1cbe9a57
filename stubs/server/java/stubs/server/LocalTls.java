/*
 * Local replacement, for running the app on this machine: the TLS side of the local servers. The app's balancer and
 * config server is reached over HTTPS only (BalancerConnector casts every connection to HttpsURLConnection), so the
 * local servers need a certificate that this JVM trusts. A self-signed key for "localhost" and 127.0.0.1 is made at
 * run time with the JDK's keytool into a temporary keystore; this JVM then trusts it next to the JDK's own CAs
 * (default SSLContext, HttpsURLConnection's default socket factory, javax.net.ssl.trustStore* properties).
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class LocalTls {

    private static final char[] PASSWORD = "localservers".toCharArray();
    private static final String KEYSTORE_PROPERTY = "stubs.server.keystore";
    private static SSLContext context;

    private LocalTls() {
    }

    /** The server context (made once per JVM); making it also makes this JVM trust the local certificate. */
    static synchronized SSLContext serverContext() throws IOException {
        if (context != null) {
            return context;
        }
        try {
            // one key per JVM: class loaders of their own (e.g. Robolectric's sandboxes) reuse it, so every local
            // server of this JVM shows the same, trusted certificate
            String made = System.getProperty(KEYSTORE_PROPERTY);
            File keystore = made != null ? new File(made) : null;
            if (keystore == null || !keystore.isFile()) {
                File dir = java.nio.file.Files.createTempDirectory("localservers-tls").toFile();
                dir.deleteOnExit();
                keystore = new File(dir, "localhost.p12");
                runKeytool(keystore);
                keystore.deleteOnExit();
                System.setProperty(KEYSTORE_PROPERTY, keystore.getAbsolutePath());
            }
            File dir = keystore.getParentFile();

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);

            // trust: the local certificate, else whatever the JDK's own trust store accepts
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("localservers", keys.getCertificate("localservers"));
            File truststore = new File(dir, "trust.p12");
            truststore.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(truststore)) {
                trusted.store(out, PASSWORD);
            }
            X509TrustManager local = trustManager(trusted);
            X509TrustManager jdk = trustManager(null);
            TrustManager both = new EitherTrustManager(local, jdk);

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), new TrustManager[]{both}, null);

            // the client side of this JVM: URL connections, raw SSL sockets, and any later default context
            SSLContext.setDefault(ctx);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            System.setProperty("javax.net.ssl.trustStore", truststore.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            context = ctx;
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS for the local servers", e);
        }
    }

    private static void runKeytool(File keystore) throws IOException {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(keytool).canExecute() ? keytool : "keytool");
        String[] args = {"-genkeypair", "-alias", "localservers", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getAbsolutePath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)};
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try {
            byte[] output = p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new IOException("keytool failed: " + new String(output));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }

    private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new GeneralSecurityException("no X509 trust manager");
    }

    /** Accepts a chain that either trust manager accepts. */
    private static final class EitherTrustManager implements X509TrustManager {
        private final X509TrustManager first;
        private final X509TrustManager second;

        EitherTrustManager(X509TrustManager first, X509TrustManager second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                first.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                second.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                first.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                second.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] a = first.getAcceptedIssuers();
            X509Certificate[] b = second.getAcceptedIssuers();
            X509Certificate[] all = new X509Certificate[a.length + b.length];
            System.arraycopy(a, 0, all, 0, a.length);
            System.arraycopy(b, 0, all, a.length, b.length);
            return all;
        }
    }
}
