package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.util.Map;

/**
 * Chart type for a line through one price series ("closes") of the chart's series group. Like
 * CandleStickStudyDescriptor it reports no series count, symbols, title or study series of its own;
 * series exist only through createRenderer.
 */
public class MyChartOptions extends ChartType {
    public final ChartSeriesGroup study;
    public final String seriesKey;

    public MyChartOptions(ChartSeriesGroup study, String seriesKey) {
        super();
        this.study = study;
        this.seriesKey = seriesKey;
    }

    /** The line color of the group (its color index). */
    @Override
    public void setValue(int color) {
        this.study.colorIndex = Integer.valueOf(color);
    }

    public ChartSeriesGroup getStudy() {
        return this.study;
    }

    /** Adds a series to the group (ChartSeriesGroup puts it first). */
    public void insertSeries(int index, SeriesDescriptor spec, boolean display) {
        this.study.addEntryAt(index, spec, display);
    }

    @Override
    public NDChartType getDefaultType() {
        return NDChartType.LINE_CHART;
    }

    @Override
    public final boolean isSupported() {
        return Boolean.TRUE.equals(this.study.visible);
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
        return new LineSeriesSpec(values, this.study, key, chartData, this.seriesKey, indexMap, index);
    }

    /** Fields the group leaves unset come from the chart's default series group. */
    @Override
    public void init(ServiceProvider services) {
        this.study.mergeFrom(services.getAccountService());
    }

    @Override
    public ChartXmlWriter createWriter(int from, int to, AlertSourceMap sources, com.veldefen.atas.framework.markets.StudyData parentStudy, Map seriesCache) {
        return null;
    }
}
