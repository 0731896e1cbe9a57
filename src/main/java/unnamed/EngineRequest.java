package unnamed;

import java.util.List;

/**
 * One news search that RequestRouter hands to RequestEngine: the search of a name (the attachment)
 * with its filter entries, page size and order, plus the keywords and the time window. since is
 * the start of the window and timestamp its end.
 */
public class EngineRequest extends NewsKeywordSearch {

    public final long since;
    public final long timestamp;
    public List keywords;

    public EngineRequest(SeriesListener source, long since, long timestamp, String name) {
        super(source, name);
        this.since = since;
        this.timestamp = timestamp;
    }

    public long getSince() {
        return since;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List getKeywords() {
        return keywords;
    }

    public void setKeywords(List keywords) {
        this.keywords = keywords;
    }
}
