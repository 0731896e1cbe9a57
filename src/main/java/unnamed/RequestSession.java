/*
 * Passes the task and wrapper to the base registry, then adds the series listener with the integer
 * through addEntry.
 */
package unnamed;

public class RequestSession extends ObjectRegistry {
    public RequestSession(NewsRequestWrapper newsRequestWrapper, SeriesListener seriesListener, int i, ContextualTask contextualTask) {
        super(contextualTask, newsRequestWrapper);
        addEntry(seriesListener, i);
    }
}
