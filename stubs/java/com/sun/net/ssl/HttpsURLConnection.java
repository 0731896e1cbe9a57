/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public abstract class HttpsURLConnection extends javax.net.ssl.HttpsURLConnection {

    protected HttpsURLConnection(URL url) {
        super(url);
    }

    /** The verifier is asked with the URL's host name and the peer host of the SSL session. */
    public void setHostnameVerifier(final HostnameVerifier verifier) {
        setHostnameVerifier(new javax.net.ssl.HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return verifier.verify(hostname, session.getPeerHost());
            }
        });
    }

    public javax.security.cert.X509Certificate[] getServerCertificateChain() throws SSLPeerUnverifiedException {
        Certificate[] certs = getServerCertificates();
        javax.security.cert.X509Certificate[] chain = new javax.security.cert.X509Certificate[certs.length];
        try {
            for (int i = 0; i < certs.length; i++) {
                chain[i] = javax.security.cert.X509Certificate.getInstance(new ByteArrayInputStream(certs[i].getEncoded()));
            }
        } catch (Exception e) {
            throw (SSLPeerUnverifiedException) new SSLPeerUnverifiedException(e.toString()).initCause(e);
        }
        return chain;
    }
}
