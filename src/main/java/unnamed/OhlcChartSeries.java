/*
 * Chart series that draws open/high/low/close bars for one market, symbol, period and session. The
 * constructor stores those four keys, runs the base initialization with the chart data and
 * indicator map, then gives the renderer four series built from the workspace's open, high, low
 * and close values. createChart supplies the bar painter, resolveIndexes looks up indexes from the
 * four keys, and writeXml saves the settings as one ohlcp element.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class OhlcChartSeries extends OhlcChartRenderer {
    public final String market;
    public final String symbol;
    public final String period;
    public final String session;

    public OhlcChartSeries(double[] xs, WorkspaceService workspace, PackedKey key, com.veldefen.atas.framework.markets.ChartData ohlcData,
                           Map indicatorByCode, String market, String symbol, String period, String session,
                           int servicePrecision) {
        this.market = market;
        this.symbol = symbol;
        this.period = period;
        this.session = session;
        // The four key fields are assigned first so they are already set while initialize runs.
        initialize(xs, ohlcData, indicatorByCode, key, servicePrecision);
        final IndicatorValue open = new IndicatorValue(workspace.getOpen(), null);
        final IndicatorValue high = new IndicatorValue(workspace.getHigh(), null);
        final IndicatorValue low = new IndicatorValue(workspace.getLow(), null);
        final IndicatorValue close = new IndicatorValue(workspace.getClose(), null);
        // The series order is open, high, low, close.
        getRenderer().setSeries(new IndicatorValue[]{open, high, low, close});
    }

    @Override
    public AbstractSeriesChartPainter createChart(ChartData data, XYMultipleSeriesRenderer renderer) {
        return new OhlcBarRenderer(data, renderer, BarChart_.Type.DEFAULT);
    }

    @Override
    public int[] resolveIndexes(Map indicatorByCode) {
        // Indexes are resolved from the same four keys that make up the XML ref.
        return OhlcChartRenderer.buildIndexArray(indicatorByCode, market, symbol, period, session);
    }

    @Override
    public void writeXml(XmlSerializer hSerializer, ServiceProvider provider) throws IOException {
        // Assumes chartSettings holds an OhlcBarRenderer; any other type throws
        // ClassCastException.
        final OhlcBarRenderer renderer = (OhlcBarRenderer) this.chartSettings;
        hSerializer.startTag("", "ohlcp");
        // The ref joins the keys with '|'; for example, market M, symbol S, period 1D and session
        // all give "M|S|1D|all", and a null key appears as "null".
        hSerializer.attribute("", "ref", market + '|' + symbol + '|' +
                period + '|' + session);
        // Visibility is always written as true and sw is always "2".
        hSerializer.attribute("", "vis", Boolean.toString(true));
        hSerializer.attribute("", "sw", "2");
        // Colors are written as hex: cstk for the equal color, ustk for increasing, dstk for
        // decreasing and ostk for the line color.
        hSerializer.attribute("", "cstk", ArgbColorUtils.toHex(renderer.getEqualColor()));
        hSerializer.attribute("", "ustk", ArgbColorUtils.toHex(renderer.getIncreasingColor()));
        hSerializer.attribute("", "dstk", ArgbColorUtils.toHex(renderer.getDecreasingColor()));
        hSerializer.attribute("", "ostk", ArgbColorUtils.toHex(renderer.getLineColor()));
        hSerializer.endTag("", "ohlcp");
    }

    @Override
    public NDChartType getChartType() {
        return NDChartType.OHLC;
    }

    @Override
    public int getIconResource() {
        return ResourceIds2.iconOhlcChart;
    }
}
