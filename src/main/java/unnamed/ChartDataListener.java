/*
 * Callback notified when chart data arrives and when it is cleared.
 */
package unnamed;

public interface ChartDataListener {
    void onDataReceived(LoadResult data);

    void onDataCleared();
}
