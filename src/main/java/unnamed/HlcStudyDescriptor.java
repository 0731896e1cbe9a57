/*
 * Describes a high-low-close chart type whose renderer is an HlcSeries built from the stroke
 * settings and the three price series names held in its fields. Whether the type is offered
 * depends on the settings' visibility, and it yields no XML writer, title, names or colour
 * messages.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

/**
 * Chart type for high-low-close bars, drawn with the HLC stroke settings. Like
 * CandleStickStudyDescriptor it reports no series count, symbols, title or study series of its own;
 * series exist only through createRenderer.
 */
public class HlcStudyDescriptor extends ChartType {
    public final QuoteService settings;
    public final String high;
    public final String low;
    public final String close;

    public HlcStudyDescriptor(QuoteService settings, String high, String low, String close) {
        super();
        this.settings = settings;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    @Override
    public NDChartType getDefaultType() {
        return NDChartType.HLC;
    }

    @Override
    public final boolean isSupported() {
        // Boolean.TRUE.equals makes a null visibility count as unsupported rather than throwing on
        // unboxing.
        return Boolean.TRUE.equals(this.settings.isVisible());
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void initialize(String name, SeriesColor[] colors, ServiceProvider services) {
    }

    @Override
    public CodedMessage[] getMessages() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getName(int index) {
        return null;
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] values, PackedKey key, com.veldefen.atas.framework.markets.ChartData chartData, Map indexMap, Integer limit, int index) {
        // The limit argument is not passed on; values, key, chart data, index map and index go
        // straight to the series along with the stored settings and names.
        return new HlcSeries(values, this.settings, key, chartData, indexMap, this.high, this.low, this.close, index);
    }

    @Override
    public ChartXmlWriter createWriter(int from, int to, AlertSourceMap sources, com.veldefen.atas.framework.markets.StudyData parentStudy, Map seriesCache) {
        return null;
    }
}
