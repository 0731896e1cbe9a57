package unnamed;

/**
 * Where the app's analytics trackers are reached from code that has no application at hand.
 */
public class AnalyticsBridge {
    public static volatile AnalyticsTracker tracker;

    public static void attach(AnalyticsTracker tracker) {
        AnalyticsBridge.tracker = tracker;
    }
}
