package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

/**
 * Exposes one named study series styled from source; a null name means no series and no study.
 */
public class IndicatorSeries extends ChartType {
    public final SeriesStyle source;
    public final String name;

    public IndicatorSeries(SeriesStyle source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public String getNameAt(int index) {
        if (index == 0) {
            return this.name;
        }
        return null;
    }

    @Override
    public int getSeriesCount() {
        return this.name == null ? 0 : 1;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public final boolean isVisible() {
        // Visibility follows the source style.
        return this.source.isVisible();
    }

    @Override
    public void configure(String name, ChartColor[] colors, ServiceProvider serviceProvider) {
    }

    @Override
    public ChartXmlWriter createStudy(int pane, int chartIndex, AlertSourceMap add, StudyData data, Map chartDef) {
        // No study is built when the data lacks an output series of this name.
        if (this.name == null || data.getOutputSeries(this.name) == null) {
            return null;
        }
        // Expects at least two entries, colour then width, the same order getSymbols produces.
        CodedMessage[] prepared = add.getRaw(getName());
        int color = prepared[0].getCode();
        int width = prepared[1].getCode();
        return new CandlePatternIndicator(this.name, pane, chartIndex, color, width, this.source.getAlpha(), data.getSettings());
    }

    @Override
    public OhlcChartRenderer buildSeries(double[] closingTimestamps, PackedKey chartType, ChartData primarySeries, Map context, Integer basePane, int index) {
        // This series is drawn only through createStudy.
        return null;
    }

    @Override
    public CodedMessage[] getSymbols() {
        return new CodedMessage[]{new CodedMessage(this.source.getColor(), null), new CodedMessage(this.source.getWidth(), null)};
    }
}
