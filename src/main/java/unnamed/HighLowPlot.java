package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

/**
 * Chart type for the high-low-close chart (hlcp element): the stroke colours and width come from the quote style,
 * and high, low and close name the price series. Like CandleStickStudyDescriptor it has no series of its own; the
 * chart is drawn by the {@link HlcSeries} it creates.
 */
public class HighLowPlot extends ChartType {
    public final QuoteService style;
    public final String high;
    public final String low;
    public final String close;

    public HighLowPlot(QuoteService style, String high, String low, String close) {
        this.style = style;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    @Override
    public NDChartType getDefaultType() {
        return NDChartType.HLC;
    }

    @Override
    public String getName(int index) {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] values, PackedKey key,
            com.veldefen.atas.framework.markets.ChartData chartData, Map indexes, Integer limit, int index) {
        return new HlcSeries(values, style, key, chartData, indexes, high, low, close, index);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void initialize(String chartCode, SeriesColor[] colors, ServiceProvider service) {
    }

    @Override
    public ChartXmlWriter createWriter(int sub, int index, AlertSourceMap map,
            com.veldefen.atas.framework.markets.StudyData studyData, Map sources) {
        return null;
    }

    @Override
    public boolean isSupported() {
        return Boolean.TRUE.equals(style.visible);
    }

    @Override
    public CodedMessage[] getMessages() {
        return null;
    }
}
