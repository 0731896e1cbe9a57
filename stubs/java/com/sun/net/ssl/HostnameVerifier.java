/* Replacement for com.sun.net.ssl (in no JDK or Android that runs here): the members that the app calls, handed on to javax.net.ssl. */
package com.sun.net.ssl;

public interface HostnameVerifier {
    boolean verify(String urlHostname, String certHostname);
}
