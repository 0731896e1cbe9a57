package unnamed;

/**
 * Told by the FeedRequestManager before it dispatches a batch of responses.
 */
public interface ListenerCallback {
    void flush();
}
