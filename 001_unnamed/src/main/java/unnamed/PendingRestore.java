package unnamed;

/**
 * A chart view state that the full quote screen applies on its next resume: whether the chart is
 * shown expanded, and the chart request entry it shows.
 */
public class PendingRestore {

    public final Boolean expanded;
    public final WorkspaceEntry2 entry;

    public PendingRestore(Boolean expanded, WorkspaceEntry2 entry) {
        this.expanded = expanded;
        this.entry = entry;
    }

    public WorkspaceEntry2 getEntry() {
        return entry;
    }

    public Boolean getExpanded() {
        return expanded;
    }
}
