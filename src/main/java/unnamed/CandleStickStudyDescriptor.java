/*
 * Describes one candlestick study from five values fixed at construction. createRenderer passes
 * the stored settings, label, source, field and symbol, together with the caller's data, to a new
 * CandleStickSeries. isSupported reads visibility from that same settings object. init merges the
 * history service's defaults into the settings, so anything that reads settings before init sees
 * them without those defaults.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

/**
 * Chart type that defaults to candlesticks. It reports no series count, symbols, title or study
 * series of its own; series exist only through createRenderer.
 */
public class CandleStickStudyDescriptor extends ChartType {
    public final String symbol;
    public final PairedSettings settings;
    public final String label;
    public final String source;
    public final String field;

    @Override
    public NDChartType getDefaultType() {
        return NDChartType.CANDLE_STICK;
    }

    @Override
    public final boolean isSupported() {
        // The result follows the shared settings object, so calling setters on the object that
        // getSettings returns can change it.
        return this.settings.isVisible();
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
    public OhlcChartRenderer createRenderer(double[] values, PackedKey key, com.veldefen.atas.framework.markets.ChartData chartData, Map stringStringMap, Integer limit, int index) {
        return new CandleStickSeries(values, this.settings, key, chartData, stringStringMap, this.label, this.source, this.field, this.symbol, index);
    }

    @Override
    public void init(ServiceProvider services) {
        // mergeDefaults changes the settings object passed to the constructor, the same object
        // that getSettings returns and that createRenderer gives to every new series.
        PairedSettings defaults = services.getHistoryService();
        this.settings.mergeDefaults(defaults);
    }

    @Override
    public ChartXmlWriter createWriter(int from, int to, AlertSourceMap sources, com.veldefen.atas.framework.markets.StudyData parentStudy, Map seriesCache) {
        return null;
    }

    public CandleStickStudyDescriptor(PairedSettings settings, String label, String source, String field, String symbol) {
        super();
        this.settings = settings;
        this.label = label;
        this.source = source;
        this.field = field;
        this.symbol = symbol;
    }

    public PairedSettings getSettings() {
        return this.settings;
    }
}
