package unnamed;

import java.util.List;

/**
 * The news sources of one news series (named as the series), as the sources request answers them:
 * grouped by language either source by source or type by type. Either list may be null.
 */
public class SourceGroup {

    public String name;
    public List<SourcesBySource> bySource;
    public List<SourcesByType> byType;

    public SourceGroup(String name, List<SourcesBySource> bySource, List<SourcesByType> byType) {
        this.name = name;
        this.bySource = bySource;
        this.byType = byType;
    }

    public String getName() {
        return this.name;
    }

    public List<SourcesBySource> getBySource() {
        return this.bySource;
    }

    public void setBySource(List<SourcesBySource> bySource) {
        this.bySource = bySource;
    }

    public List<SourcesByType> getByType() {
        return this.byType;
    }

    public void setByType(List<SourcesByType> byType) {
        this.byType = byType;
    }
}
