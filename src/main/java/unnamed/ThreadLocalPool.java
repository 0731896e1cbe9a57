package unnamed;

/**
 * This class provides access to a list of shared ThreadLocal objects.
 *
 */
public abstract class ThreadLocalPool {

    /**
     * The number of pooled ThreadLocal objects.
     */
    private static final int THREAD_LOCAL_FIELD_COUNT = 4;
    /**
     * The Constant debugEnabled.
     */
    public static final boolean debugEnabled;

    static {

        // debugEnabled is always false, so isDebugEnabled always returns false.
        debugEnabled = false;

        /**
         * Creation of the THREAD_LOCAL_FIELD_COUNT number of ThreadLocal objects.
         */
        ThreadLocal[] fields = new ThreadLocal[THREAD_LOCAL_FIELD_COUNT];
        // Four ThreadLocals are created once at class initialisation and shared by every caller.
        // Each still holds a separate value per thread.
        for (int i = 0; i < THREAD_LOCAL_FIELD_COUNT; i++) {
            fields[i] = new ThreadLocal();
        }
        // Valid indexes are 0 to 3. Any other index throws ArrayIndexOutOfBoundsException.
        threadLocals = fields;
    }

    /**
     * Returns whether debugging is enabled.
     *
     * @return true if, debug enabled
     */
    public static final boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The static set of ThreadLocal objects.
     */
    public final static ThreadLocal threadLocals[];

}
