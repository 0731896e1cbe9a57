/*
 * Shares one lazily opened connection and resolves host/port endpoints for gateway types over it.
 * configure must run first: it stores the endpoints and credentials and schedules cleanup every 10
 * seconds, which drops the connection once it has been idle for idleTimeoutMillis. resolveEndpoint
 * first waits on a slot already cached in entries, then falls back to connectEndpoint, which
 * parses the type as a gateway ID, sends a router request on the connection and hands the slot to
 * a response subscriber. When a fallback endpoint is set, non-forced lookups return it and forced
 * lookups return null, without touching the connection.
 */
package unnamed;

import com.calravik.client_api.mt4_router.ClientApiMt4Router;
import com.veldefen.grpc.GRPCChannelFactory;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionPool {
    /**
     * Holds one slot per type; putIfAbsent in connectEndpoint makes concurrent callers for the
     * same type share one slot.
     */
    public final ConcurrentHashMap<String, SyncSlot> entries = new ConcurrentHashMap<>();
    public volatile long idleTimeoutMillis = 10000L;
    public final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            ConnectionPool.this.cleanup();
        }
    };

    public volatile Connection connection;
    public volatile Future cleanupFuture;
    public volatile GRPCChannelFactory channelFactory;
    public volatile HostPort primaryEndpoint;
    public volatile String clientId;
    public volatile String clientSecret;
    public volatile HostPort fallbackEndpoint = null;

    public final void cancelCleanup() {
        // Reads the volatile field once so the null check and the cancel use the same future;
        // cancel(false) lets a cleanup run already in progress finish.
        Future future = this.cleanupFuture;
        if (future != null) {
            future.cancel(false);
        }
    }

    public void cleanup() {
        // Detach an idle connection under the lock, then close it outside the lock
        Connection conn = null;
        try {
            synchronized (this) {
                conn = connection;
                // The connection is asked whether it has been idle since the cutoff now minus
                // idleTimeoutMillis; with 10000 ms, one unused for 10 seconds is dropped.
                if (conn != null && conn.isIdleSince(System.currentTimeMillis() - idleTimeoutMillis)) {
                    System.out.println(new Date() + " Disconecting by cleanup***********");
                    connection = null;
                } else {
                    return;
                }
            }
            conn.disconnect();
            conn.clearListeners();
        } catch (Exception ex) {
            // Catching here keeps the periodic task alive, because scheduleAtFixedRate stops
            // rescheduling a task once a run throws.
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    public synchronized void disconnect() {
        try {
            Connection conn = connection;
            if (conn != null) {
                conn.disconnect();
                conn.clearListeners();
                connection = null;
            }
        } finally {
            // Cleanup is cancelled even when disconnect throws, and it runs again only after
            // configure schedules it anew.
            cancelCleanup();
        }
    }

    /**
     * Synchronized so concurrent callers share one connection. A failed connect disconnects the
     * half-built connection and rethrows, leaving the field null so the next call tries again.
     * Each call acquires the connection with the caller's token, which connectEndpoint releases
     * when its request fails.
     */
    public synchronized Connection openConnection(Object obj) throws InterruptedException, TimeoutException {
        if (connection == null) {
            Connection conn = new Connection(
                    primaryEndpoint.getHost(),
                    primaryEndpoint.getPort(),
                    channelFactory);
            try {
                conn.connect();
                conn.setIdleTimeout(idleTimeoutMillis);
            } catch (Throwable e) {
                conn.disconnect();
                throw e;
            }
            connection = conn;
        }
        connection.acquire(obj);
        return connection;
    }

    public HostPort findEndpoint(String type, boolean forceConnect) {
        SyncSlot slot;
        // A configured fallback short-circuits every lookup, so the router is not queried at all.
        if (fallbackEndpoint != null) {
            return forceConnect ? null : fallbackEndpoint;
        }
        System.out.println("getEndpointFor " + forceConnect);
        if (forceConnect) {
            slot = connectEndpoint(type);
            if (slot == null) {
                return null;
            }
        } else {
            slot = entries.get(type);
            if (slot == null) {
                return null;
            }
        }
        // Hands idleTimeoutMillis to the slot's awaitValue and returns its result as the endpoint.
        return slot.awaitValue(idleTimeoutMillis);
    }

    public HostPort resolveEndpoint(String type, boolean forceConnect) {
        HostPort result = findEndpoint(type, forceConnect);
        // A missed cached lookup retries once with a forced connect; a forced call is not
        // repeated.
        if (!forceConnect && result == null) {
            result = findEndpoint(type, true);
        }
        return result;
    }

    public void configure(HostPort fallback, HostPort primary, String clientId,
                          String clientSecret, GRPCChannelFactory channelFactory,
                          ScheduledThreadPoolExecutor scheduler) {
        this.primaryEndpoint = primary;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.fallbackEndpoint = fallback;
        this.channelFactory = channelFactory;

        // Cancelling the old schedule first keeps a reconfigured pool from running two cleanup
        // tasks.
        cancelCleanup();
        cleanupFuture = scheduler.scheduleAtFixedRate(
                cleanupRunnable,
                10L, 10L,
                TimeUnit.SECONDS);
    }

    public SyncSlot connectEndpoint(String type) {
        SyncSlot slot = new SyncSlot();
        SyncSlot existing = entries.putIfAbsent(type, slot);
        if (existing != null) {
            slot = existing;
        }

        long gatewayId;
        // A non-numeric type is logged and its slot returned without any request being sent.
        try {
            gatewayId = Long.parseLong(type);
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
            return slot;
        }

        // The ready flag is tested and cleared under the slot's lock, so a single caller sends the
        // request while others just get the slot and wait on it.
        synchronized (slot) {
            if (!slot.isReady()) {
                return slot;
            }
            slot.setReady(false);
        }

        // A fresh token ties the acquire to this request, so the failure path releases just this
        // use of the connection.
        Object requestId = new Object();
        Connection conn = null;
        try {
            conn = openConnection(requestId);

            ClientApiMt4Router.Request request = Mt4Converter.buildRouterRequest(clientId, clientSecret, gatewayId);

            RouterResponseSubscriber subscriber = new RouterResponseSubscriber(conn, slot, requestId);
            conn.send(request, subscriber);
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.release(requestId);
                } catch (Exception ignored) {}
            }
            Logger.getGlobal().log(Level.WARNING, e.toString());
            // Marking the slot ready again lets a later call retry the request.
            slot.setReady(true);
        }

        return slot;
    }
}
