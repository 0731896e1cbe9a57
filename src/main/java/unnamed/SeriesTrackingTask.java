/*
 * Draws one named difference series as bars whose per-bar index comes from the difference's second
 * series. drawSeries and updateSeries pull both series by seriesName, drawSeriesRange adds one
 * index at a time, and writeXml saves the bar properties under the series name.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class SeriesTrackingTask extends SeriesRenderer {
	
	public final String seriesName;
	public final Double zeroValue;
	
	public SeriesTrackingTask(Double zeroValue, float rot, String label, int color, int borderColor, 
			IndicatorValue[] indicatorValues, String title) {
		this.seriesName = label;
		this.zeroValue = zeroValue;
		// Builds a one-series bar chart: the point style gets color, borderColor, rot and the
		// indicator values, and the dataset holds a single series titled title.
		ChartData dataset = new ChartData();
		XYMultipleSeriesRenderer list = new XYMultipleSeriesRenderer();
		ChartRenderer2 seriesRenderer = new PointSeriesStyle();
		seriesRenderer.setTickCount(color);
		seriesRenderer.setMargin(borderColor);
		seriesRenderer.setLabelSpacing(rot);
		seriesRenderer.setSeries(indicatorValues);
		seriesRenderer.setSeriesIndices(new int[] {0});
		list.b(seriesRenderer);
		dataset.addSeries(new ChartDataSeries(title));
		super.chartSettings = new BarChartRenderer(dataset, list, rot);
	}

	@Override
	public void drawSeries(Map seriesMap, InterestSubscription interestSubscription) {
		DifferenceSeries originalSeries = (DifferenceSeries) interestSubscription.getMarket().getOutputSeries(seriesName);
		DoubleSeries subSeries = originalSeries.subset();
		DoubleSeries decoratedSubSeries = originalSeries.getSecondSeries();
		// The second series value is stored under the fixed key decoratedSeriesValue, which
		// drawSeriesRange reads back.
		seriesMap.put(seriesName, subSeries.value());
		seriesMap.put("decoratedSeriesValue", decoratedSubSeries.value());
	}
	
	@Override
	public void drawSeriesRange(boolean appendFirstElement, Map seriesElement, double start, double end, double value1, double value2) {
		applyLineValue(appendFirstElement, seriesName, seriesElement);
		if (appendFirstElement) {
			// The double is truncated to int, so 2.9 becomes index 2.
			int decoratedSeriesValue = ((Double)seriesElement.get("decoratedSeriesValue")).intValue();
			((BarChartRenderer)super.chartSettings).addSeriesIndex(decoratedSeriesValue);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void updateSeries(int index, Map elementMap, Map elementRanges) {
		DifferenceSeries originalSeries = (DifferenceSeries)elementMap.get(seriesName);
		DoubleSeries subSeries = originalSeries.subset();
		DoubleSeries decoratedSubSeries = originalSeries.getSecondSeries();
		// Nothing changes unless both the main and the second series have a usable range.
		if (isUsableRange(subSeries) && isUsableRange(decoratedSubSeries)) {
			int lineSet = appendSeries(index, subSeries);
			double[] indicatorValues = ChartXmlWriter.padWithNaN(index, decoratedSubSeries);
			List seriesIndexes = new ArrayList(lineSet);
			// Indexes are right-aligned to the line count: with lineSet 5 and values [NaN, 2.0,
			// 3.7] the list becomes [-1, -1, -1, 2, 3], NaN mapping to -1 and 3.7 truncating to 3.
			int offset = lineSet - indicatorValues.length;
			for (int idx = 0; idx < offset; idx++) {
				seriesIndexes.add(-1);
			}
			for (int idx = 0; idx < indicatorValues.length; idx++) {
				if (Double.isNaN(indicatorValues[idx])) {
					seriesIndexes.add(-1);
				} else {
					seriesIndexes.add((int)indicatorValues[idx]);	
				}
			}
			((BarChartRenderer)super.chartSettings).setSeriesIndexes(seriesIndexes);
		}
	}

	@Override
	public void writeXml(XmlSerializer serializer) throws IOException {
		String indexString = seriesName;
		if (zeroValue!=null) {
			// A zero value marks the name, so "line" is written as "line|zero".
			indexString += "|zero";
		}
		ChartXmlWriter.writeBarProperties(((BarChartRenderer) super.chartSettings).getRenderer().l(0).getSeries(), serializer, indexString);
	}

	@Override
	public String getSeriesName() {
		return seriesName;
	}
	
}
