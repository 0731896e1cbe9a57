package com.pridaria.reports.https;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Interface implemented by context-specific adapter objects.
 *
 * @see     V3SSEContextAdapter
 * @see     V4ContextAdapter
 */
public interface IContextAdapter {

    /**
     * SSL context algorithm.
     */
    static final String ALGORITHM = "TLS";

    /**
     * SSL certificate/private-key alias.
     */
    static final String ALIAS = "OneAndOnly";

    /**
     * Array containing just one alias.
     */
    static final String[] ALIASES = { ALIAS };

    /**
     * Return a server socket factory for the context.
     *
     * @return                       server socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                               initializing the context
     */
    public abstract SSLServerSocketFactory getServerSocketFactory()
            throws GeneralSecurityException;

    /**
     * Return a client socket factory for the context.
     *
     * @return                       client socket factory
     * @throws GeneralSecurityException if there is a problem creating or
     *                               initializing the context
     */
    public abstract SSLSocketFactory getSocketFactory()
            throws GeneralSecurityException;
}
