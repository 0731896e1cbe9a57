package unnamed;

/**
 * A handler waiting for the answer to a pending push message, kept by message number in
 * PendingMessageHandlers.
 */
public interface EventHandler {
}
