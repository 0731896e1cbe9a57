package unnamed;

/**
 * Provides a value that can be released.
 */
public interface ValueProvider2 {
    Object getValue();

    /**
     * Ends use of the value obtained from getValue.
     */
    void release();
}
