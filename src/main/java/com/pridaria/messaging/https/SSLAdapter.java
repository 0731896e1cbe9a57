/*
 * Attaches TLS trust and key material to URL connections and checks the server's certificates
 * after connecting. Each instance wraps an SSLTrustAdapter built from the verifier, mode and
 * optional key material. bindToConnection installs that adapter's socket factory on an HTTPS
 * connection, or calls the verifier's no-argument check otherwise. The static helpers pick between
 * the javax.net.ssl and com.sun.net.ssl connection classes using the availability flags
 * SSLTrustAdapter sets when it loads, and verifyConnection feeds the chain from
 * getServerCertificates to the verifier.
 */
package com.pridaria.messaging.https;

import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.cert.CertificateException;

public class SSLAdapter {
    /**
     * Values for verifierMode, which this class only passes through to SSLTrustAdapter.
     */
    public static final int VERIFIER_AND = 1;
    public static final int VERIFIER_ONLY = 2;
    public static final int VERIFIER_OR = 0;
    private SSLTrustAdapter sslAdapter;
    private ISSLVerifier verifier;

    public SSLAdapter(ISSLVerifier verifier, int verifierMode) throws GeneralSecurityException {
        // No client key material: both the private key and its chain are null.
        this(verifier, verifierMode, (PrivateKey) null, (X509Certificate[]) null);
    }

    public SSLAdapter(ISSLVerifier verifier, int verifierMode, KeyStore keyStore, String password) throws GeneralSecurityException {
        this.verifier = verifier;
        this.sslAdapter = new SSLTrustAdapter(verifier, verifierMode, keyStore, password);
    }

    public SSLAdapter(ISSLVerifier verifier, int verifierMode, PrivateKey privateKey, X509Certificate[] certs) throws GeneralSecurityException {
        this.verifier = verifier;
        this.sslAdapter = new SSLTrustAdapter(verifier, verifierMode, privateKey, certs);
    }

    public static void disableHostnameVerification(URLConnection con) {
        // SSLTrustAdapter sets at most one of the two flags, so only one branch can apply; any
        // other connection, such as plain HTTP, is left untouched.
        if (SSLTrustAdapter.isJDK14Available && (con instanceof HttpsURLConnection)) {
            V4ContextAdapter.disableHostnameVerification((HttpsURLConnection) con);
        } else if (SSLTrustAdapter.isJSSEAvailable && (con instanceof com.sun.net.ssl.HttpsURLConnection)) {
            V3SSEContextAdapter.disableHostnameVerification((com.sun.net.ssl.HttpsURLConnection) con);
        }
    }

    public static X509Certificate[] getServerCertificates(URLConnection con) throws GeneralSecurityException, SSLPeerUnverifiedException, CertificateException {
        if (SSLTrustAdapter.isJDK14Available && (con instanceof HttpsURLConnection)) {
            // Must run after the connection is established, otherwise the platform throws
            // IllegalStateException.
            Certificate[] certs = ((HttpsURLConnection) con).getServerCertificates();
            if (certs != null) {
                X509Certificate[] x509s = new X509Certificate[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    // Each element is cast, so a certificate that is not X.509 raises
                    // ClassCastException here.
                    x509s[i] = (X509Certificate) certs[i];
                }
                return x509s;
            }
        } else if (SSLTrustAdapter.isJSSEAvailable && (con instanceof com.sun.net.ssl.HttpsURLConnection)) {
            javax.security.cert.X509Certificate[] certs = ((com.sun.net.ssl.HttpsURLConnection) con).getServerCertificateChain();
            if (certs != null) {
                return V3SSEContextAdapter.convertCertificates(certs);
            }
        }
        // Null covers unsupported connection classes and a platform that reports no chain.
        return null;
    }

    public static void verifyConnection(URLConnection con, ISSLVerifier verifier) throws SSLVerifierException, SSLPeerUnverifiedException {
        if ("https".equals(con.getURL().getProtocol())) {
            X509Certificate[] cerChain;
            try {
                cerChain = getServerCertificates(con);
            } catch (Exception e) {
                throw new SSLVerifierException((Throwable) e);
            }
            // An empty lookup is reported as an unverified peer rather than passed to the verifier
            // as null.
            if (cerChain == null) {
                throw new SSLPeerUnverifiedException("No server certs available");
            }
            verifier.verifyTrust(cerChain);
            return;
        }
        // Non-HTTPS URLs skip certificate lookup and get the verifier's no-argument check.
        verifier.verifyTrust();
    }

    public void bindToConnection(URLConnection con) throws GeneralSecurityException, SSLVerifierException {
        if ("https".equals(con.getURL().getProtocol())) {
            // The socket factory must be set before the connection is opened to take effect, so
            // call this first.
            if (SSLTrustAdapter.isJDK14Available && (con instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) con).setSSLSocketFactory(this.sslAdapter.getSocketFactory());
                return;
            } else if (SSLTrustAdapter.isJSSEAvailable && (con instanceof com.sun.net.ssl.HttpsURLConnection)) {
                ((com.sun.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(this.sslAdapter.getSocketFactory());
                return;
            } else {
                // An https URL whose connection matches neither class is an error here, unlike
                // disableHostnameVerification, which ignores it.
                throw new RuntimeException(SSLTrustAdapter.NO_SSL_MESSAGE);
            }
        }
        // Uses the same verifier that was handed to the constructor.
        this.verifier.verifyTrust();
    }

    public SSLTrustAdapter getSSLTrustAdapter() {
        return this.sslAdapter;
    }
}
