package unnamed;

/**
 * A chart view state that the full quote screen applies on its next resume: whether the chart is
 * shown expanded, and the chart request entry it shows.
 */
public class PendingRestore {

    public final Boolean expanded;
    public final ChartOpenRequest entry;

    public PendingRestore(Boolean expanded, ChartOpenRequest entry) {
        this.expanded = expanded;
        this.entry = entry;
    }

    public ChartOpenRequest getEntry() {
        return entry;
    }

    public Boolean getExpanded() {
        return expanded;
    }
}
