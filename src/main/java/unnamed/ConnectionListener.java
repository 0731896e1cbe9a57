package unnamed;

/**
 * Receives the events of a streaming connection, and the requests to warn about a lost connection
 * (scheduleReconnect) or to withdraw that warning once connected again (cancelReconnect).
 */
public interface ConnectionListener {
    void onEvent(ConnectionEvent event);

    void scheduleReconnect();

    void cancelReconnect();
}
