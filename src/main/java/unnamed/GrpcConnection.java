/*
 * Manages one channel to a host and port, created through a channel factory, and reports its
 * connectivity to registered TradingCallbacks listeners. connect creates the channel and attaches
 * a state watcher that re-registers itself after each change. Reaching READY notifies onConnected;
 * leaving READY for any state except SHUTDOWN notifies onDisconnected once. disconnect shuts the
 * current channel down. Listeners sit in a copy-on-write list, so they can be added or cleared
 * while a notification loop is running.
 */
package unnamed;

import com.veldefen.grpc.GRPCChannelFactory;

import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;
import io.grpc.stub.StreamObserver;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GrpcConnection {
    public final String host;
    public final int port;
    public final GRPCChannelFactory channelFactory;
    /**
     * addIfAbsent means a listener added twice is still notified only once per event.
     */
    public final CopyOnWriteArrayList<TradingCallbacks> listeners = new CopyOnWriteArrayList<>();
    public ManagedChannel channel;

    public GrpcConnection(String host, int port, GRPCChannelFactory channelFactory) {
        this.host = host;
        this.port = port;
        this.channelFactory = channelFactory;
        System.out.println(new Date() + " new GRPConnection " + this);
    }

    public void addListener(TradingCallbacks listener) {
        listeners.addIfAbsent(listener);
    }

    public void connect() {
        final ManagedChannel newChannel = channelFactory.createChannel(host, port);
        // Only the most recent channel is kept here, and disconnect acts on that one.
        channel = newChannel;
        Runnable channelListener = new Runnable() {
            // Starts false for each connect, so states seen before the first READY do not trigger
            // a disconnect notice.
            public final AtomicBoolean connected = new AtomicBoolean(false);

            @Override
            public void run() {
                // Passing true to getState also asks an idle channel to start connecting.
                final ConnectivityState state = newChannel.getState(true);
                System.err.println("New state " + state);
                if (state == ConnectivityState.READY) {
                    connected.set(true);
                    notifyConnected();
                } else {
                    // SHUTDOWN comes only from disconnect(): the channel was closed on purpose, not lost
                    if (state != ConnectivityState.SHUTDOWN && connected.compareAndSet(true, false)) {
                        notifyDisconnected();
                    }
                }
                // re-register, since a state-change callback fires only once
                newChannel.notifyWhenStateChanged(state, this);
            }
        };
        // The first registration uses the current state, so the callback fires on the next change
        // away from it.
        newChannel.notifyWhenStateChanged(newChannel.getState(true), channelListener);
    }

    public StreamObserver observerOrDefault(StreamObserver observer) {
        // A null observer is replaced by a new BaseSubscriber tied to this connection.
        return observer != null ? observer : new BaseSubscriber(this);
    }

    public void disconnect() {
        // Before any connect the channel is null and disconnect does nothing; shutdown moves the
        // channel to SHUTDOWN, which the watcher does not report as a disconnect.
        final ManagedChannel toClose = channel;
        if (toClose == null) {
            return;
        }
        toClose.shutdown();
    }

    public void notifyConnected() {
        for (TradingCallbacks l : listeners) {
            try {
                l.onConnected();
            } catch (Exception ex) {
                // A listener that throws is logged at WARNING, using only the exception text, and
                // the remaining listeners are still notified.
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
        }
    }

    public void notifyDisconnected() {
        for (TradingCallbacks l : listeners) {
            try {
                l.onDisconnected();
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
        }
    }

    public void notifyError(Throwable t) {
        for (TradingCallbacks l : listeners) {
            try {
                l.onError(t);
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
