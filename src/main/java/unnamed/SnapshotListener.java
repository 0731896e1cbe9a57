/*
 * Callbacks from a ChartSnapshotMonitor: one bare notification, one carrying snapshot values.
 */
package unnamed;

public interface SnapshotListener {
	void onSnapshot( ChartSnapshotMonitor position);

	void onSnapshotData( ChartSnapshotMonitor position,  ShortIndexedValues snapshot);
}
