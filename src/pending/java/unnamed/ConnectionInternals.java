/*
 * Abstract bridge to connection-pool, header, TLS and response internals. Callers reach it through
 * one shared static instance.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public abstract class ConnectionInternals {
    /**
     * Null until some implementation assigns it, and every call through it needs that assignment
     * first.
     */
    public static ConnectionInternals instance;

    /**
     * This overload takes a whole header line, while the next takes the name and value already
     * split.
     */
    public abstract void addLenient(Headers.Builder builder, String line);

    public abstract void addLenient(Headers.Builder builder, String name, String value);

    public abstract RouteDatabase routeDatabase(ConnectionPool pool);

    public abstract void apply(okhttp3.a tlsConfiguration, SSLSocket sslSocket, boolean isTlsFallback);

    public abstract PooledConnection get(ConnectionPool pool, Address address, StreamAllocator streamAllocation,
                                         Route route);

    public abstract IOException timeoutExit(FailureContext failureContext, IOException e);

    public abstract boolean equalsNonHost(Address a, Address b);

    public abstract void put(ConnectionPool pool, PooledConnection connection);

    public abstract boolean isReusable(ConnectionPool pool, PooledConnection connection);

    public abstract int getHttpCode(Response2.Meta response);

    public abstract Socket deprecated_socket(ConnectionPool pool, Address addr, StreamAllocator streamAllocation);
}
