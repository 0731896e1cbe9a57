package unnamed;

/**
 * Simple flag class with synchronized operations.
 */
public class SyncFlag {
    /** Flag value. */
    public boolean enabled;

    /**
     * Constructor.
     * 
     * @param initialValue initial flag value
     */
    public SyncFlag(boolean initialValue) {
        super();
        this.enabled = initialValue;
    }

    /**
     * Checks flag value.
     * 
     * @return flag value
     */
    public synchronized boolean isEnabled() {
        // Synchronized access makes a change from one thread visible to another; reading the
        // public field directly gets no such guarantee.
        return this.enabled;
    }

    /**
     * Assigns flag value.
     * 
     * @param flag flag value
     */
    public synchronized void setEnabled(boolean flag) {
        this.enabled = flag;
    }
}
