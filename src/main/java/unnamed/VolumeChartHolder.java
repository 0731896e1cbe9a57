/*
 * Wraps a bar chart showing a single series named VOL. The constructor wires that series into a
 * ChartData, a one-series renderer and the chart, and stores the point count as the chart index.
 * updateVolumes replaces the whole series from the "volumes" entry of a result map.
 * updateLastVolume either appends a value or overwrites the newest one.
 */
package unnamed;

import java.util.Map;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class VolumeChartHolder {
    
    public final BarChart_ chart;
    
    public VolumeChartHolder(int pointCount, ChartOptions options) {
        ChartDataSeries volumeIndicator = new ChartDataSeries("VOL");
        volumeIndicator.cachedMax = 0.0;
        
        ChartData indicatorData = new ChartData();
        
        XYMultipleSeriesRenderer volumeRenderer = new XYMultipleSeriesRenderer();
        IndicatorValue[] volumeValue = {new IndicatorValue(-16711936, null)};
        
        ChartRenderer2 vrr = new PointSeriesStyle();
        vrr.setTickCount(1);
        vrr.setMargin(1);
        // The renderer draws series index 0, the VOL series, which is the only one added.
        vrr.setSeriesIndices(new int[] {0});
        vrr.setSeries(volumeValue);
        vrr.offset = 0;
        volumeRenderer.b(vrr);
        
        indicatorData.addSeries(volumeIndicator);
        
        chart = new BarChart_(indicatorData, volumeRenderer);        
        chart.k0().D(volumeIndicator.getName());
        // getPointCount reads this index back.
        chart.setIndex(pointCount);
    }
    
    public BarChart_ getChart() {
        return chart;
    }
    
    public int getPointCount() {
        return chart.getIndex();
    }
    
    public ChartDataSeries getVolumeSeries() {
        // Index 0 is the VOL series added in the constructor.
        return chart.getDataset().getSeries(0);
    }
    
    public int updateVolumes(int pointCount, Map result) {                
        // A missing "volumes" key gives null here, which throws NullPointerException when
        // pointCount is positive.
        DoubleSeries volumeSeries = (DoubleSeries) result.get("volumes");
        int updateCount = 0;
        // Returns 0 and leaves the series untouched when pointCount is not positive or the
        // incoming series is empty.
        if (pointCount > 0 && volumeSeries.length() > 0) {
            double[][] values = new double[1][];
            double[] data = ChartXmlWriter.padWithNaN(pointCount, volumeSeries);
            int startAt = ChartXmlWriter.getStartIndex(pointCount, volumeSeries);                        
            // The start index from getStartIndex is set before the series data is replaced.
            chart.k0().l(0).setStartValue(startAt);
            ChartDataSeries volumes = getVolumeSeries();
            values[0] = data;
            volumes.replaceFrom(data.length, values);
            // The result is the length of the array that replaced the series, not the incoming
            // series length.
            updateCount = data.length;
        }
        
        return updateCount;
    }
    
    public final void updateLastVolume(boolean append, double volume) {
        ChartDataSeries volumeSeries = getVolumeSeries();
        // true adds a new value at the end; false overwrites the current last value.
        if (append) {
            volumeSeries.append(volume);
        } else {
            volumeSeries.replaceLast(volume);
        }
    }

    
    


}
