package unnamed;

/**
 * The visible window of a chart (ChartController.getViewport): the times of the first and last
 * visible bars and the visible bar count, as TradingChartView.onFinish stores them in the chart
 * state.
 */
public class ChartViewport {
    public final long startTime;
    public final long endTime;
    public final int barCount;

    public ChartViewport(long startTime, long endTime, int barCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.barCount = barCount;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public int getBarCount() {
        return this.barCount;
    }
}
