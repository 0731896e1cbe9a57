package unnamed;

/**
 * Only static members. doNothing has no effect and returns at once.
 */
public abstract class NoOpHelper {

    /**
     * Does nothing.
     */
    public static void doNothing() {
        // No-op
    }
}
