package unnamed;

import com.calravik.client_api.mt4_router.ClientApiMt4Router;
import com.calravik.client_api.mt4_router.RouterServiceGrpc;
import com.veldefen.grpc.GRPCChannelFactory;

import io.grpc.stub.StreamObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * The pooled connection to the MT4 router (ConnectionPool). Each caller holds it with a token
 * (acquire) until its answer came (release); it is idle when no token is held and nothing
 * happened since a given time.
 */
public class Connection extends GrpcConnection {
    public final Set<Object> requests = new HashSet<Object>();
    public volatile long lastActivity = System.currentTimeMillis();
    public volatile long idleTimeoutMillis;

    public Connection(String host, int port, GRPCChannelFactory channelFactory) {
        super(host, port, channelFactory);
    }

    public void setIdleTimeout(long idleTimeoutMillis) {
        this.idleTimeoutMillis = idleTimeoutMillis;
    }

    public synchronized void acquire(Object token) {
        requests.add(token);
        lastActivity = System.currentTimeMillis();
    }

    public synchronized void release(Object token) {
        requests.remove(token);
        lastActivity = System.currentTimeMillis();
    }

    public synchronized boolean isIdleSince(long time) {
        return requests.isEmpty() && lastActivity < time;
    }

    /** Asks the router which API endpoint serves the account of the request. */
    public void send(ClientApiMt4Router.Request request, StreamObserver observer) {
        lastActivity = System.currentTimeMillis();
        RouterServiceGrpc.newStub(channel).get(request, observerOrDefault(observer));
    }
}
