package unnamed;

/**
 * Hands out the traces that time the app's slow operations.
 */
public class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public PerfTrace newTrace(String name) {
        return new PerfTrace(name);
    }
}
