/*
 * Registers one listener with its handle right after the registry is built.
 */
package unnamed;

public class ConfiguredTask extends ObjectRegistry {
    public ConfiguredTask(NewsKeywordSearch req, SeriesListener l, int handle, NewsRequestWrapper... dataStreams) {
        super(req, dataStreams);
        addEntry(l, handle);
    }
}
