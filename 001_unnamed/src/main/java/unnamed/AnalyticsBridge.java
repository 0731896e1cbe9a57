package unnamed;

/**
 * Where the app's analytics trackers are reached from code that has no application at hand.
 */
public class AnalyticsBridge {
    public static volatile PreferenceStore2 tracker;

    public static void attach(PreferenceStore2 tracker) {
        AnalyticsBridge.tracker = tracker;
    }
}
