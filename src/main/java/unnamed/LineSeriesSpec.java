/*
 * Describes a single line series for a chart. The constructor sets up the inherited renderer state
 * and copies the line group's scale and series into the renderer. createChart draws the series
 * with a MarkerLineRenderer, and writeXml writes the renderer's series back out through
 * ChartXmlWriter. seriesName is the key used both to find the series index and to label the XML
 * output.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class LineSeriesSpec extends OhlcChartRenderer {
    public final String seriesName;

    public LineSeriesSpec(double[] domain, ChartSeriesGroup lines, PackedKey packedKey, ChartData chartData,
                          String name, Map seriesRefs, int index) {
        super();
        this.seriesName = name;
        initialize(domain, chartData, seriesRefs, packedKey, index);

        ChartRenderer2 ohlcChart = getRenderer();
        ohlcChart.setLabelSpacing(lines.getScale());
        ohlcChart.setXSeries(lines.toSeriesArray());
    }

    @Override
    public AbstractSeriesChartPainter createChart(unnamed.ChartData chartModel, XYMultipleSeriesRenderer renderer) {
        return new MarkerLineRenderer(chartModel, renderer, null);
    }

    @Override
    public final int[] resolveIndexes(Map seriesRefs) {
        // A name absent from seriesRefs unboxes null and throws NullPointerException.
        return new int[]{(Integer) seriesRefs.get(seriesName)};
    }

    @Override
    public final void writeXml(XmlSerializer serializer, ServiceProvider services)
            throws IOException {
        // Casts chartSettings to MarkerLineRenderer, the type createChart returns; any other type
        // throws ClassCastException.
        ChartRenderer2 ohlcChart = ((MarkerLineRenderer) chartSettings).getRenderer().getSeriesRenderer(0);

        float labelSpacing = ohlcChart.getLabelSpacing();
        ChartXmlWriter.writeLines(null, null, ohlcChart.getXSeries(), labelSpacing, serializer, seriesName, services);
    }

    @Override
    public NDChartType getChartType() {
        return NDChartType.LINE_CHART;
    }

    @Override
    public int getIconResource() {
        return ResourceIds2.iconLineChart;
    }
}
