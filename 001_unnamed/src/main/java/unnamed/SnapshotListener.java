package unnamed;

/**
 * Receives a position snapshot, either alone or together with its indexed values.
 */
public interface SnapshotListener {
	void onSnapshot( PositionReport2 position);

	void onSnapshotData( PositionReport2 position,  ShortIndexedValues snapshot);
}
