/*
 * Builds a two-line area chart whose two series come from subclasses, and refreshes it from
 * incoming point maps. The constructor sets up one PointSeriesStyle over series indices 0 and 1.
 * It pairs that style with a single empty data series in an AreaRenderer kept in chartSettings.
 * updateSeries asks the subclass for both series and skips the update if either fails
 * isUsableRange. Otherwise it pads both, sets the renderer's start value and replaces the dataset.
 * writeArpElement writes an "arp" element holding the colour list of the chart's first renderer
 * series.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public abstract class AbstractXYChart extends SeriesRenderer {

    /**
     * quoteId is passed as the tick count and instrumentId as the margin. The AreaRenderer fills
     * between the pair's two lines, in the first two options' colours, or in the one given.
     * cp must not be null.
     */
    public AbstractXYChart(int quoteId, int instrumentId, IndicatorValue[] cp) {
        XYMultipleSeriesRenderer xyr = new XYMultipleSeriesRenderer();
        final ChartData outEvents = new ChartData();

        final ChartRenderer2 r = new PointSeriesStyle();
        r.setTickCount(quoteId);
        r.setMargin(instrumentId);
        r.setSeries(cp);
        final int[] activeSeries = {0, 1};
        r.setSeriesIndices(activeSeries);
        // The value box stands at the last row's value, the second line's, and reads that row.
        r.offset = 1;

        xyr.b(r);

        // The single dataset series starts with an empty title and no points; updateSeries fills
        // it through replaceFrom.
        outEvents.addSeries(new ChartDataSeries(""));
        chartSettings = new AreaRenderer(outEvents, xyr);
    }

    public abstract DoubleSeries buildFirstSeries(Map pointsBatch);

    public abstract DoubleSeries buildSecondSeries(Map pointsBatch);

    @Override
    public final void updateSeries(int containerId, Map pointsBatch, Map minutesBatch) {
        final DoubleSeries firstSeries = buildFirstSeries(pointsBatch);
        final DoubleSeries secondSeries = buildSecondSeries(pointsBatch);
        // If either side is unusable the chart keeps its previous data, so one line is never
        // updated without the other.
        if (!isUsableRange(firstSeries) || !isUsableRange(secondSeries)) {
            return;
        }
        double[][] f = new double[2][];
        f[0] = getFirstSeriesValues(containerId, firstSeries);
        final int e1 = getFirstSeriesLength(containerId, firstSeries);
        f[1] = getSecondSeriesValues(containerId, secondSeries);
        final int e2 = getSecondSeriesLength(containerId, secondSeries);
        // The renderer starts at the larger of the two start indices: for example, 5 and 9 give 9.
        final int entryCount = Math.max(e1, e2);
        // The item count is the shorter padded length: for example, arrays of 100 and 98 give 98.
        final int itemCount = Math.min(f[0].length, f[1].length);
        chartSettings.getRenderer().getSeriesAt(0).setStartValue(entryCount);
        chartSettings.getDataset().getSeriesAt(0).replaceFrom(itemCount, f);
    }

    /**
     * These four hooks are overridable; by default they pad a series, or find its start index,
     * through ChartXmlWriter for the given container.
     */
    public double[] getFirstSeriesValues(int containerId, DoubleSeries series) {
        return ChartXmlWriter.padWithNaN(containerId, series);
    }

    public double[] getSecondSeriesValues(int containerId, DoubleSeries series) {
        return ChartXmlWriter.padWithNaN(containerId, series);
    }

    public int getFirstSeriesLength(int containerId, DoubleSeries series) {
        return ChartXmlWriter.getStartIndex(containerId, series);
    }

    public int getSecondSeriesLength(int containerId, DoubleSeries series) {
        return ChartXmlWriter.getStartIndex(containerId, series);
    }

    public final void writeArpElement(String approvalRequestId, XmlSerializer serializer)
            throws IOException {
        serializer.startTag("", "arp");
        serializer.attribute("", "vis", Boolean.toString(true));
        serializer.attribute("", "ref", approvalRequestId);
        // Both branches write the colour list of renderer series 0; only the cast differs, chosen
        // by the runtime type of chartSettings.
        if (chartSettings instanceof MarkerLineRenderer) {
            ChartXmlWriter.writeColorList(((MarkerLineRenderer) chartSettings)
                .getRenderer().getSeriesAt(0).getSeries(), serializer);
        } else {
            ChartXmlWriter.writeColorList(((AreaRenderer) chartSettings)
                .getRenderer().getSeriesAt(0).getSeries(), serializer);
        }
        serializer.endTag("", "arp");
    }
}
