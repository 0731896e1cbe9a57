/*
 * Wraps one named output series as a bar-chart series. The constructor builds a one-series chart
 * from the tick count, margin, label spacing and indicator values. drawSeries puts the market's
 * current value for the key into a shared map. updateSeries reads the series for the key back from
 * a map and appends it at an index. writeXml writes the chart's bar properties under the key.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class BarChartSeries
extends SeriesRenderer {
    /**
     * Used as the lookup key for the market output series, as the map entry name and as the series
     * name.
     */
    public final String seriesKey;
    /**
     * Only its presence is read here: when it is non-null, writeXml adds a "|zero" suffix to the
     * key.
     */
    public final Double zeroValue;

    public BarChartSeries(Double d, float f, String string, int n, int n2, IndicatorValue[] arrindicatorValue, String string2) {
        this.seriesKey = string;
        this.zeroValue = d;
        ChartData chartData = new ChartData();
        XYMultipleSeriesRenderer xYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
        ChartRenderer2 chartRenderer = new PointSeriesStyle();
        chartRenderer.setTickCount(n);
        chartRenderer.setMargin(n2);
        chartRenderer.setLabelSpacing(f);
        chartRenderer.setSeries(arrindicatorValue);
        // A single index, 0, matching the one data series added to chartData below.
        chartRenderer.setSeriesIndices(new int[]{0});
        xYMultipleSeriesRenderer.b(chartRenderer);
        chartData.addSeries(new ChartDataSeries(string2));
        // chartSettings is inherited, and writeXml casts it back to BarChart_, so it must keep
        // that type.
        this.chartSettings = new BarChart_(chartData, xYMultipleSeriesRenderer);
    }

    @Override
    public void drawSeries(Map map, InterestSubscription interestSubscription) {
        DoubleSeries doubleSeries = interestSubscription.getMarket().getOutputSeries(this.seriesKey);
        // Stored under seriesKey so that updateSeries can read it back from the same map entry.
        map.put(this.seriesKey, doubleSeries.value());
    }

    @Override
    public void drawSeriesRange(boolean bl, Map map, double d, double d2, double d3, double d4) {
        this.applyLineValue(bl, this.seriesKey, map);
    }

    @Override
    public String getSeriesName() {
        return this.seriesKey;
    }

    @Override
    public void updateSeries(int n, Map map, Map map2) {
        // Assumes the entry for the key is a DoubleSeries; if the key is missing, null is passed
        // to appendSeries.
        DoubleSeries doubleSeries = (DoubleSeries)map.get(this.seriesKey);
        this.appendSeries(n, doubleSeries);
    }

    @Override
    public void writeXml(XmlSerializer xmlSerializer) throws IOException {
        String string = this.seriesKey;
        if (this.zeroValue != null) {
            // Example: key "vol" with a zeroValue is written as "vol|zero"; without one it stays
            // "vol".
            string = string + "|zero";
        }
        ChartXmlWriter.writeBarProperties(((BarChart_)this.chartSettings).k0().l(0).getSeries(), xmlSerializer, string);
    }
}
