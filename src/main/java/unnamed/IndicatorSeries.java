/*
 * Exposes a chart series made of at most one named output line, with visibility, color, width and
 * alpha taken from the SeriesStyle source. createWriter builds a CandlePatternIndicator only when
 * the study data has an output series with this name. It reads color and width from the raw
 * messages stored under the title. getMessages supplies those two values in that same order. No
 * renderer is produced.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

public class IndicatorSeries extends ChartType {
    public final SeriesStyle source;
    public final String name;

    public IndicatorSeries(SeriesStyle source, String name) {
        this.source = source;
        this.name = name;
    }

    @Override
    public String getName(int index) {
        if (index == 0) {
            return this.name;
        }
        return null;
    }

    @Override
    public int getSize() {
        // A null name means the series has no lines; getName returns null for every index other
        // than 0.
        return this.name == null ? 0 : 1;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public final boolean isSupported() {
        return this.source.isVisible();
    }

    @Override
    public void initialize(String name, SeriesColor[] colors, ServiceProvider serviceProvider) {
    }

    @Override
    public ChartXmlWriter createWriter(int pane, int chartIndex, AlertSourceMap add, StudyData data, Map chartDef) {
        if (this.name == null || data.getOutputSeries(this.name) == null) {
            return null;
        }
        // The title equals the name; entry 0 holds the color and entry 1 the width, matching the
        // order built in getMessages.
        CodedMessage[] prepared = add.getRaw(getTitle());
        int color = prepared[0].getCode();
        int width = prepared[1].getCode();
        return new CandlePatternIndicator(this.name, pane, chartIndex, color, width, this.source.getAlpha(), data.getSettings());
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] closingTimestamps, PackedKey chartType, ChartData primarySeries, Map context, Integer basePane, int index) {
        return null;
    }

    @Override
    public CodedMessage[] getMessages() {
        return new CodedMessage[]{new CodedMessage(this.source.getColor(), null), new CodedMessage(this.source.getWidth(), null)};
    }
}
