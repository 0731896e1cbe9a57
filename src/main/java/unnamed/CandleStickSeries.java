/*
 * Describes a candlestick chart series built from four named data columns: open, high, low and
 * close. The constructor stores the column names and passes the data, dimension map and key to
 * initialize. It then loads the renderer from a PairedSettings triple. createChart supplies the
 * ColoredBarChart painter, and resolveIndexes maps the four names to column positions. writeXml
 * saves the series as a csp element and reads a second triple from the service provider to decide
 * whether colour attributes must be written.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class CandleStickSeries extends OhlcChartRenderer
{
    public final String open;
    public final String high;
    public final String low;
    public final String close;
    
    public CandleStickSeries(final double[] seriesNr, final PairedSettings resource2, final PackedKey resource3, final com.veldefen.atas.framework.markets.ChartData dataset, final Map dimensionsValues, final String string, final String string2, final String string3, final String string4, final int lastValue) {
        this.open = string;
        this.high = string2;
        this.low = string3;
        this.close = string4;
        this.initialize(seriesNr, dataset, dimensionsValues, resource3, lastValue);
        final IndicatorValue indicatorvalue = new IndicatorValue(resource2.getLeftSide(), null);
        final IndicatorValue indicatorvalue2 = new IndicatorValue(resource2.getRightSide(), null);
        final IndicatorValue[] array3 = new IndicatorValue[] { indicatorvalue, indicatorvalue2 };
        final IndicatorValue indicatorvalue3 = new IndicatorValue(resource2.getOffset(), null);
        final IndicatorValue[] array5 = new IndicatorValue[] { indicatorvalue3 };
        // The left and right side values become the two series entries, in that order; the offset
        // alone becomes the x series.
        final ChartRenderer2 abstractChartRenderer = this.getRenderer();
        abstractChartRenderer.setSeries(array3);
        abstractChartRenderer.setXSeries(array5);
    }
    
    @Override
    public AbstractSeriesChartPainter createChart(final ChartData dataset, final XYMultipleSeriesRenderer renderer) {
        return new ColoredBarChart(dataset, renderer, BarChart_.Type.DEFAULT);
    }
    
    @Override
    public NDChartType getChartType() {
        return NDChartType.CANDLE_STICK;
    }
    
    @Override
    public int getIconResource() {
        return ResourceIds2.iconCandlestickChart;
    }
    
    @Override
    public int[] resolveIndexes(final Map table) {
        // The names go in open, high, low, close order, so the returned indexes follow that order
        // too.
        return OhlcChartRenderer.buildIndexArray(table, this.open, this.high, this.low, this.close);
    }
    
    @Override
    public void writeXml(final XmlSerializer xmlSerializer, final ServiceProvider resource3) throws IOException {
        // Throws ClassCastException if chartSettings holds anything other than a ColoredBarChart.
        final ColoredBarChart chart = (ColoredBarChart)this.chartSettings;
        xmlSerializer.startTag("", "csp");
        // The four column names are joined with '|', for example O|H|L|C, and visibility, stroke
        // and bar widths are always written as fixed values.
        xmlSerializer.attribute("", "ref", this.open + "|" + this.high + "|" + this.low + "|" + this.close);
        xmlSerializer.attribute("", "vis", Boolean.toString(true));
        xmlSerializer.attribute("", "sw", "0.5");
        xmlSerializer.attribute("", "bw", "10");
        // Each pair is compared as follows: border against offset, alt fill against right side,
        // and fill against left side.
        final PairedSettings fmtVolSetting = resource3.getHistoryService();
        final int reqCol = fmtVolSetting.getLeftSide();
        final int cl1 = fmtVolSetting.getRightSide();
        final int fillCol = fmtVolSetting.getOffset();
        // Colours are only written when any of them differs from the defaults
        if (chart.getBorderColor() != fillCol || chart.getAltFillColor() != cl1 || chart.getFillColor() != reqCol) {
            // All three colours are written together as hex, even when only one of them differs.
            xmlSerializer.attribute("", "stk", ArgbColorUtils.toHex(chart.getBorderColor()));
            xmlSerializer.attribute("", "ucfl", ArgbColorUtils.toHex(chart.getAltFillColor()));
            xmlSerializer.attribute("", "dcfl", ArgbColorUtils.toHex(chart.getFillColor()));
        }
        xmlSerializer.endTag("", "csp");
    }
}
