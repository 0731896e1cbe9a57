package unnamed;

/**
 * Answer to a SnapshotChartWindowRequest: the bars of the window (ids 100 to 106: timestamps,
 * opens, highs, lows, closes, volumes, open interests), or no data.
 */
public interface SnapshotCallback {

    void onRequestData(SnapshotChartWindowRequest request, DoubleArrayProvider data);

    void onRequestNoData(SnapshotChartWindowRequest request);
}
