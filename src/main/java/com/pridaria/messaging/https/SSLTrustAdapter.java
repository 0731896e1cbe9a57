/*
 * Decides, once per class load, which SSL API the runtime offers, and builds a matching context
 * adapter that supplies socket factories. The static block probes javax.net.ssl first and looks
 * for com.sun.net.ssl only if that fails, so at most one flag is true. SSLAdapter reads these
 * package-private flags too. Constructors throw RuntimeException when neither API exists, and
 * verifySession checks an established session's peer chain with a verifier.
 */
package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class SSLTrustAdapter {
    static final String NO_SSL_MESSAGE = "Neither JSSE nor JDK1.4 are present so SSL is not available";
    private static final Class[] NO_CLASSES = new Class[0];
    static boolean isJDK14Available;
    static boolean isJSSEAvailable;
    private IContextAdapter adapter;

    static {
        try {
            // Loading the class only tests whether it is present; nothing is instantiated.
            Class.forName("javax.net.ssl.HttpsURLConnection");
            isJDK14Available = true;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("com.sun.net.ssl.HttpsURLConnection");
                isJSSEAvailable = true;
            } catch (ClassNotFoundException e2) {
            }
        }
    }

    public SSLTrustAdapter(ISSLVerifier verifier, int verifierMode) throws GeneralSecurityException {
        this(verifier, verifierMode, (PrivateKey) null, (X509Certificate[]) null);
    }

    public SSLTrustAdapter(ISSLVerifier verifier, int verifierMode, KeyStore myKeyStore, String myKeyStorePassword) throws GeneralSecurityException {
        // Same precedence as the static probe, so the adapter always matches the flag that was
        // set.
        if (isJDK14Available) {
            this.adapter = new V4ContextAdapter(verifier, verifierMode, myKeyStore, myKeyStorePassword);
        } else if (isJSSEAvailable) {
            this.adapter = new V3SSEContextAdapter(verifier, verifierMode, myKeyStore, myKeyStorePassword);
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
    }

    public SSLTrustAdapter(ISSLVerifier verifier, int verifierMode, PrivateKey privateKey, X509Certificate[] certs) throws GeneralSecurityException {
        if (isJDK14Available) {
            this.adapter = new V4ContextAdapter(verifier, verifierMode, privateKey, certs);
        } else if (isJSSEAvailable) {
            this.adapter = new V3SSEContextAdapter(verifier, verifierMode, privateKey, certs);
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
    }

    public static void verifySession(SSLSession session, ISSLVerifier verifier) throws SSLVerifierException, SSLPeerUnverifiedException {
        X509Certificate[] certs = null;
        if (isJDK14Available) {
            // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
            // authenticated, and that propagates to the caller.
            certs = (X509Certificate[]) session.getPeerCertificates();
        } else if (isJSSEAvailable) {
            javax.security.cert.X509Certificate[] jSSEcerts = session.getPeerCertificateChain();
            if (jSSEcerts != null) {
                try {
                    // Converts the legacy javax.security.cert chain to java.security.cert types;
                    // any conversion error becomes SSLVerifierException.
                    certs = V3SSEContextAdapter.convertCertificates(jSSEcerts);
                } catch (Exception e) {
                    throw new SSLVerifierException((Throwable) e);
                }
            }
        } else {
            throw new RuntimeException(NO_SSL_MESSAGE);
        }
        if (certs != null) {
            verifier.verifyTrust(certs);
            return;
        }
        // A missing chain fails with the default no-trust-material message.
        throw new SSLVerifierException();
    }

    public SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException {
        // Each call goes straight to the chosen adapter; nothing is cached here.
        return this.adapter.getServerSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() throws GeneralSecurityException {
        return this.adapter.getSocketFactory();
    }
}
