/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {
    boolean isClientTrusted(X509Certificate[] chain);

    boolean isServerTrusted(X509Certificate[] chain);

    X509Certificate[] getAcceptedIssuers();
}
