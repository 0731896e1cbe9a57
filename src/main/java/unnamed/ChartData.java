package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The data series that one chart painter draws, in drawing order; the series at index i is drawn
 * with the renderer's series renderer i.
 */
public class ChartData {
    public final List<ChartDataSeries> series = new ArrayList<ChartDataSeries>();

    public synchronized void addSeries(ChartDataSeries s) {
        series.add(s);
    }

    public synchronized void addSeries(int index, ChartDataSeries s) {
        series.add(index, s);
    }

    public synchronized void removeSeries(ChartDataSeries s) {
        series.remove(s);
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized ChartDataSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized ChartDataSeries getSeries(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized ChartDataSeries[] getSeries() {
        return series.toArray(new ChartDataSeries[0]);
    }
}
