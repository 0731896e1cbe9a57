/*
 * gRPC channel factory on OkHttp. loadCertificates turns a stream of X.509 certificates into a TLS
 * socket factory that trusts exactly those certificates. createChannel applies that factory to
 * each channel it builds, or leaves the builder's default transport settings when no certificates
 * were loaded.
 */
package com.veldefen.grpc;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OkHttpGRPCChannelFactory implements GRPCChannelFactory {

    /**
     * Volatile, so a factory published by loadCertificates on one thread is seen by createChannel
     * on another.
     */
    public volatile SSLSocketFactory sslSocketFactory = null;

    @Override
    public void loadCertificates(InputStream input)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // A null stream leaves sslSocketFactory unchanged (null unless set earlier), so later
        // channels are built without a custom socket factory.
        if (input == null) {
            return;
        }
        X509TrustManager trustManager = createTrustManager(input);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers and default randomness are used, so only server trust is customised and
        // no client certificate is presented.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        this.sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Every certificate in the stream becomes a trusted entry. An empty stream is rejected with
     * IllegalArgumentException.
     */
    public static X509TrustManager createTrustManager(InputStream in)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException("expected non-empty set of trusted certificates");
        }

        // Put the certificates in a key store.
        char[] password = "password".toCharArray(); // Any password will work.
        KeyStore keyStore = createEmptyKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            // Aliases are the running index, for example "0", "1", "2" for three certificates, so
            // entries never collide.
            String certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }

        // Use it to build an X509 trust manager.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] managers = trustManagerFactory.getTrustManagers();
        // Exactly one X509TrustManager is required, because the loop above fills the key store
        // only with certificate entries. Any other result throws IllegalStateException.
        if ((managers.length != 1) || !(managers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(managers));
        }
        return (X509TrustManager) managers[0];
    }

    public static KeyStore createEmptyKeyStore(char[] password)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            // Loading from a null stream initialises an empty store, so no real I/O happens. An
            // IOException is therefore wrapped in AssertionError rather than declared.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            // These will never happen because we aren't doing IO with the key store.
            throw new AssertionError(e);
        }
    }

    @Override
    public ManagedChannel createChannel(String endpoint, int port) {
        OkHttpChannelBuilder builder = OkHttpChannelBuilder.forAddress(endpoint, port);
        if (this.sslSocketFactory != null) {
            builder.sslSocketFactory(this.sslSocketFactory);
        }
        return builder.build();
    }

}
