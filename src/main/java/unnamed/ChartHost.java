package unnamed;

/**
 * What the app shell tells about itself: the screen that a restart opens, the keys and titles it
 * runs under, and whether it runs read-only or debuggable.
 */
public interface ChartHost {
    Class getChartClass();

    String getKey();

    String getSessionId();

    String getTitle();

    boolean isReadOnly();

    boolean isDebug();

    void refresh();

    /**
     * The id the app is published under in the app store.
     */
    String getAppId();
}
