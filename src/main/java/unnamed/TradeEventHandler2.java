/*
 * Declares five callbacks: two take a MonitorPriceRequest, two a ChartSnapshotMonitor, one a
 * SnapshotChartWindowRequest.
 */
package unnamed;

public interface TradeEventHandler2 {

    void onOrderUpdate(MonitorPriceRequest monitorPriceRequest);

    void onPositionUpdate(ChartSnapshotMonitor positionReport);

    void onError(SnapshotChartWindowRequest snapshotChartWindowRequest);

    void onPositionClosed(ChartSnapshotMonitor positionReport);

    void onOrderRejected(MonitorPriceRequest monitorPriceRequest);
}
