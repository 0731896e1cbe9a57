package unnamed;

/**
 * Receives a stream's close, message, update and status events.
 */
public abstract interface StreamListener {
    void onClose();

    void onMessage(String ua);

    void onUpdate(Result2 update, fi env);

    void onStatus(Subscription status);
}
