/*
 * A StudyLineSeries whose constructor passes every argument through unchanged. Its only difference
 * is createSeries, which builds a LineChartRenderer over the given dataset, renderer and style.
 */
package unnamed;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class StudyPlainLineSeries extends StudyLineSeries {
    public StudyPlainLineSeries(XmlWritable styling, float valueMultiplier, String instrument, int resolution, int digits, IndicatorValue[] values, String identifier) {
        super(styling, valueMultiplier, instrument, resolution, digits, values, identifier);
    }

    @Override
    public MarkerLineRenderer createSeries(ChartData dataset, XYMultipleSeriesRenderer renderer, MarkerBase seriesStyle) {
        return new LineChartRenderer(dataset, renderer, seriesStyle);
    }
}
