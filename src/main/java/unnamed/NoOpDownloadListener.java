/*
 * Implements each TradeEventHandler2 callback with an empty body, so any order, position or error
 * event passed to it is ignored.
 */
package unnamed;

public class NoOpDownloadListener implements TradeEventHandler2 {

    @Override
    public void onOrderUpdate(MonitorPriceRequest order) {
    }

    @Override
    public void onPositionUpdate(ChartSnapshotMonitor position) {
    }

    @Override
    public void onError(SnapshotChartWindowRequest error) {
    }

    @Override
    public void onPositionClosed(ChartSnapshotMonitor position) {
    }

    @Override
    public void onOrderRejected(MonitorPriceRequest order) {
    }

}
