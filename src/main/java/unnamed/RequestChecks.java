package unnamed;

/**
 * Argument check used by the FeedRequestManager: a null request is an error.
 */
public final class RequestChecks {
    public static void check(Object request) {
        if (request == null) {
            throw new NullPointerException("request");
        }
    }
}
