/*
 * Declares the contract that SSLTrustAdapter delegates to for building server and client socket
 * factories, plus shared string constants naming the TLS protocol and a single alias.
 */
package com.pridaria.messaging.https;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public interface IContextAdapter {
    public static final String ALGORITHM = "TLS";
    public static final String ALIAS = "OneAndOnly";
    public static final String[] ALIASES = {ALIAS};

    SSLServerSocketFactory getServerSocketFactory() throws GeneralSecurityException;

    SSLSocketFactory getSocketFactory() throws GeneralSecurityException;
}
