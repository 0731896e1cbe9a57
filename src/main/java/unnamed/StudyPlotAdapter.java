package unnamed;

import java.util.Map;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

/**
 * A chart type that plots one study output (lnp/sign element, "ref" names the output) as a line, styled by its
 * series group: the group's scale gives the label spacing and its first visible symbol the point marker. The
 * series written for it is a {@link StudyLineSeries}; as a chart type it draws its line through a {@link LineSeriesSpec}.
 */
public class StudyPlotAdapter extends ChartType {

    public final ChartSeriesGroup study;
    public final String ref;

    public StudyPlotAdapter(ChartSeriesGroup study, String ref) {
        this.study = study;
        this.ref = ref;
    }

    public ChartSeriesGroup getStudy() {
        return study;
    }

    /** Adds a symbol to the group; display tells whether it is drawn. */
    public void addSeries(ResultFactory symbol, boolean display) {
        study.addEntry(symbol, display);
    }

    @Override
    public String getName(int index) {
        return index == 0 ? ref : null;
    }

    @Override
    public int getSize() {
        return ref == null ? 0 : 1;
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] values, PackedKey context, ChartData chartData, Map proportions,
            Integer mode, int visible) {
        return new LineSeriesSpec(values, study, context, chartData, ref, proportions, visible);
    }

    /** The line color: the group's stroke colors (its series source, which the line is drawn in) become this one. */
    @Override
    public void setValue(int color) {
        study.getSeriesSource().clear();
        study.getSeriesSource().addEntry(color, ref);
    }

    /** A chart type's line (ct/stl/lnp) is the line chart, as {@link MyChartOptions}. */
    @Override
    public com.veldefen.ui.chart.NDChartType getDefaultType() {
        return com.veldefen.ui.chart.NDChartType.LINE_CHART;
    }

    @Override
    public String getTitle() {
        return ref;
    }

    @Override
    public void initialize(String chartCode, SeriesColor[] colors, ServiceProvider service) {
        study.getSeriesSource().populateIfEmpty(chartCode, colors, service.getAccountService().getSeriesSource());
    }

    @Override
    public ChartXmlWriter createWriter(int sub, int index, AlertSourceMap map, StudyData studyData, Map sources) {
        IndicatorValue[] values = map.getSources(ref);
        XmlWritable[] symbols = study.buildSeriesParams(values);
        XmlWritable symbol = symbols == null ? null : symbols[0];
        return new StudyLineSeries(symbol, study.getScale(), ref, sub, index, values, studyData.getSigniature());
    }

    @Override
    public boolean isSupported() {
        return study.isVisible();
    }

    @Override
    public CodedMessage[] getMessages() {
        return study.getSeriesSource().toArray();
    }
}
