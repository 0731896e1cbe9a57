/*
 * Draws a high-low-close series as bars, maps three data keys onto column indexes, and saves
 * itself as an hlcp XML element. The constructor stores the keys and runs the inherited
 * initialize. It then gives the renderer legend entries named from QuoteService, in high, low,
 * close order.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class HlcSeries extends OhlcChartRenderer {
	public final String highKey;
	public final String lowKey;
	public final String closeKey;
	
	public HlcSeries(double[] values, QuoteService quoteData,
			PackedKey instrumentId,
			com.veldefen.atas.framework.markets.ChartData data, Map items,
			String high, String low, String close, int scale) {
		super();

		// The keys are assigned before initialize, so they are already set while it runs.
		highKey = high;
		lowKey = low;
		closeKey = close;

		initialize(values, data, items, instrumentId, scale);

		IndicatorValue[] legendItems = {
				new IndicatorValue(quoteData.getHighName(), null),
				new IndicatorValue(quoteData.getLowName(), null),
				new IndicatorValue(quoteData.getCloseName(), null) };
		getRenderer().setSeries(legendItems);
	}
	
	@Override
	public AbstractSeriesChartPainter createChart(final ChartData data, final XYMultipleSeriesRenderer mrs) {
		return new BarChartPainter(data, mrs, BarChart_.Type.DEFAULT);
	}
	
	@Override
	public int[] resolveIndexes(final Map items) {
		// The order is low, high, a fixed 0, then close. A key missing from items unboxes null and
		// throws NullPointerException.
		return new int[] { (Integer) items.get(lowKey),
				(Integer) items.get(highKey), 0, (Integer) items.get(closeKey) };
	}
	
	@Override
	public void writeXml(final XmlSerializer serializer,
			final ServiceProvider dataProvider) throws IOException {
		// Throws ClassCastException unless chartSettings holds a BarChartPainter.
		BarChartPainter chart = (BarChartPainter) this.chartSettings;
		
        serializer.startTag("", "hlcp");
        // For keys H, L and C, ref is written as H|L|C. vis is always true and sw is always 1.
        serializer.attribute("", "ref", highKey + "|" + lowKey + "|" + closeKey);
        serializer.attribute("", "vis", Boolean.toString(true));
        serializer.attribute("", "sw", "1");
        serializer.attribute("", "dstk", ArgbColorUtils.toHexColor(chart.getBarColor()));
        serializer.endTag("", "hlcp");		
	}
	
	@Override
	public NDChartType getChartType() {
		return NDChartType.HLC;
	}
	
	@Override
	public int getIconResource() {
		return ResourceIds2.iconHlcChart;
	}
}
