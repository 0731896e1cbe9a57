package unnamed;

import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

/**
 * Receives session events and hands them to an internal executor, which
 * forwards them to the listener.
 */
public class PushListenerQueue implements StatusListener {

    /** The listener receiving the forwarded events. */
    public final PushListener listener;

    /** Set by fail(); returned by awaitResult(). */
    public boolean stopped = false;

    /** When not null, awaitResult() throws its cause. */
    public Exception error = null;

    /** The object used to synchronize consumer and producer. */
    public final Semaphore dataReady = new Semaphore(0);

    /** The first task on the executor waits on this before queued events run. */
    public final Semaphore shutdownSignal = new Semaphore(0);

    /** The executor where events are enqueued for execution. */
    public final ExecutorService executor = com.soldanor.ls_client.Session.newDaemonExecutor("Stream-sense queue");

    public PushListenerQueue(PushListener l) {
        this.listener = l;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // An interrupt also ends this wait, letting queued events run.
                    shutdownSignal.acquire();
                } catch (InterruptedException ie) {
                }
            }
        });
    }

    @Override
    public void onStatusCode(final int status) {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    listener.onStatusCode(status);
                }
            });
        } catch (RejectedExecutionException ree) {
            // take care of onClose race
        }
        // A status code wakes one awaitResult call. Timestamp, server, connection and close events
        // do not.
        dataReady.release();
    }

    @Override
    public void onTimestamp(final long timestamp) {
        executor.execute(new Runnable() {
            public void run() {
                listener.onTimestamp(timestamp);
            }
        });
    }

    @Override
    public void onServerError(final PushServerException pse) {
        executor.execute(new Runnable() {
            public void run() {
                listener.onServerError(pse);
            }
        });
    }

    /**
     * This event is not forwarded to the listener.
     */
    @Override
    public void onActiveChanged(boolean streamSenseActive) {
    }

    @Override
    public void onConnectionState(final boolean connected) {
        executor.execute(new Runnable() {
            public void run() {
                listener.onConnectionState(connected);
            }
        });
    }

    @Override
    public void onConnected() {
        executor.execute(new Runnable() {
            public void run() {
                listener.onConnected();
            }
        });
    }

    @Override
    public void onSubscriptionError(final PushServerException pse) {
        try {

            executor.execute(new Runnable() {
                public void run() {
                    listener.onSubscriptionError(pse);
                }
            });

        } catch (RejectedExecutionException ree) {
            // take care of onClose race
        }

        // The permit is released even when the event was rejected after onClose, so a waiting
        // awaitResult still returns.
        dataReady.release();
    }

    @Override
    public void onConnectionError(final PushConnException pce) {
        try {

            executor.execute(new Runnable() {
                public void run() {
                    listener.onConnectionError(pce);
                }
            });

        } catch (RejectedExecutionException ree) {
            // take care of onClose race
        }
        // Released even when rejected, for the same reason as in onSubscriptionError.
        dataReady.release();
    }

    @Override
    public void onClose() {
        // Queued before shutdown so the listener still receives onClose. Afterwards, methods
        // without a rejection catch throw RejectedExecutionException.
        executor.execute(new Runnable() {
            public void run() {
                listener.onClose();
            }
        });
        executor.shutdown();
    }

    @Override
    public void onStatusChanged(final boolean operational, final String status) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                com.soldanor.ls_client.SessionEventDispatcher.notifySessionStartedFallback(listener, operational, status);
            }
        });
    }

    /**
     * Shuts the internal executor down with {@code shutdownNow} and releases
     * the shutdown signal.
     */
    public void shutdownNow() {
        executor.shutdownNow();
        // Releasing the signal ends the blocking first task even if the executor's interrupt does
        // not reach it.
        shutdownSignal.release();
    }

    public void releaseShutdown() {
        shutdownSignal.release();
    }

    /**
     * Sets an error to be raised in the consumer thread.
     *
     * @param e
     *            the error to raise
     */
    public void setError(Exception e) {
        this.error = e;
        // The error is set before the release, so the woken awaitResult sees it.
        dataReady.release();
    }

    /**
     * Marks the queue as stopped and forwards the server error.
     *
     * @param pse
     *            The cause of the failure
     */
    public void fail(PushServerException pse) {
        // stopped is set before the release inside onSubscriptionError, so the woken awaitResult
        // returns true.
        this.stopped = true;
        onSubscriptionError(pse);
    }


    /**
     * Signals consumer of the availability of data.
     */
    public void signal() {
        dataReady.release();
    }

    /**
     * Waits until data or an error is signalled.
     *
     * @return the stopped flag.
     * @throws PushConnException
     *             when the cause of the set error is a PushConnException.
     * @throws PushServerException
     *             when the cause of the set error is a PushServerException.
     * @throws PushUserException
     *             when the cause of the set error is a PushUserException.
     */
    public boolean awaitResult() throws PushConnException, PushServerException, PushUserException {
        try {
            // Each call consumes one permit, and releases add up: two status codes let two later
            // calls return without waiting.
            dataReady.acquire();
        } catch (InterruptedException ie) {
            // continue as if data available
            Thread.currentThread().interrupt();
        }
        // An error wins over stopped. Its cause is rethrown by type, and any other cause, null
        // included, is wrapped in a RuntimeException.
        if (error != null) {
            shutdownNow();
            Throwable cause = error.getCause();
            if (cause instanceof PushConnException) {
                throw (PushConnException) cause;
            } else if (cause instanceof PushServerException) {
                throw (PushServerException) cause;
            } else if (cause instanceof PushUserException) {
                throw (PushUserException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
        return stopped;
    }
}
