package unnamed;

/**
 * Told by ConditionListAdapter when the overall result of the evaluated alert conditions changes.
 */
public interface SyncStatusListener {
    void onSyncStatusChanged(Boolean isSynchronizing);
}
