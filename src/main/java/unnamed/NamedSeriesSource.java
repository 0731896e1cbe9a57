/*
 * Presents one named series of a ChartSeriesGroup as a ChartType with exactly one entry.
 * initialize fills the group's series source only if it is empty, using settings state from the
 * provider. getMessages reads that same source back as an array, and createWriter builds a
 * ConstantValueSeries for the symbol, using a timestamp looked up in the given map. No renderer is
 * ever created.
 */
package unnamed;

import java.util.Map;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

public final class NamedSeriesSource extends ChartType {

    public final ChartSeriesGroup chartSource;
    public final String symbol;

    public NamedSeriesSource(ChartSeriesGroup chartSource, String symbol) {
        this.chartSource = chartSource;
        this.symbol = symbol;
    }

    @Override
    public void initialize(String symbol, SeriesColor[] intervals, ServiceProvider provider) {
        LineColorList accountInfo = provider.getSettingsService().getState();
        chartSource.getSeriesSource().populateIfEmpty(symbol, intervals, accountInfo);
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] values, PackedKey spectrum, ChartData series, Map timestamps, Integer intervals, int index) {
        return null;
    }

    @Override
    public CodedMessage[] getMessages() {
        return chartSource.getSeriesSource().toArray();
    }

    @Override
    public ChartXmlWriter createWriter(int size, int xml2, AlertSourceMap translation, StudyData attributes, Map timestamps) {
        IndicatorValue[] alertSources = translation.getSources(getTitle());
        double timestamp = 0;
        if (timestamps != null) {
            // When the map is given, it must hold a Double under symbol: a missing key yields
            // null, and unboxing null throws NullPointerException.
            timestamp = (Double) timestamps.get(this.symbol);
        }

        return new ConstantValueSeries(chartSource, symbol, size, xml2, alertSources, timestamp, attributes.getSigniature());
    }

    @Override
    public final String getName(int index) {
        // Index 0 is the only valid index; any other gives null, matching getSize of 1.
        return index == 0 ? symbol : null;
    }

    @Override
    public final int getSize() {
        return symbol == null ? 0 : 1;
    }

    @Override
    public final String getTitle() {
        return symbol;
    }

    @Override
    public final boolean isSupported() {
        // Support follows the group's visibility at the moment of the call.
        return chartSource.isVisible();
    }

    public final ChartSeriesGroup getChartSource() {
        return chartSource;
    }
}
