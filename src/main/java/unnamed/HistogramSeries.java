package unnamed;

import java.util.Map;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

/**
 * A chart type that draws one study output as bars (barp element, "ref" names the output): the options give the
 * line width and visibility, and neutral is the zero level of the bars (the study's neutral value), or null. The
 * series written for it is a {@link BarChartSeries}; its bar colours are kept in barColors.
 */
public class HistogramSeries extends ChartType {

    public final ChartOptions options;
    public final String key;
    public final Double neutral;
    public final LineColorList barColors = new LineColorList();

    public HistogramSeries(ChartOptions options, String key, Double neutral) {
        this.options = options;
        this.key = key;
        this.neutral = neutral;
    }

    @Override
    public String getName(int index) {
        return index == 0 ? key : null;
    }

    @Override
    public int getSize() {
        return key == null ? 0 : 1;
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] values, PackedKey context, ChartData chartData, Map proportions,
            Integer mode, int visible) {
        return null;
    }

    @Override
    public String getTitle() {
        return key;
    }

    @Override
    public void initialize(String chartCode, SeriesColor[] colors, ServiceProvider service) {
        barColors.populateIfEmpty(chartCode, colors, service.getSettingsService().getState());
    }

    @Override
    public ChartXmlWriter createWriter(int sub, int index, AlertSourceMap map, StudyData studyData, Map sources) {
        return new BarChartSeries(neutral, options.getWidth(), key, sub, index, map.getSources(key),
                studyData.getSigniature());
    }

    @Override
    public boolean isSupported() {
        return options.isVisible();
    }

    @Override
    public CodedMessage[] getMessages() {
        return barColors.toArray();
    }
}
