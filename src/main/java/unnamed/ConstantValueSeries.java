/*
 * Defines a chart series that carries one fixed value. The constructor builds a one-series dataset
 * and a point-style renderer and wraps them in a MarkerLineRenderer, stored in the inherited
 * chartSettings. updateSeries fills that series with copies of the value. drawSeries and
 * drawSeriesRange publish the value under the label, and writeXml writes the label with the
 * renderer's x series and label spacing.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class ConstantValueSeries extends SeriesRenderer {
    public final String label;
    public final double value;

    /**
     * The divisor becomes the tick count, the font size becomes the margin and the group's scale
     * becomes the label spacing, all bound to series index 0, the only series in the dataset.
     */
    public ConstantValueSeries(ChartSeriesGroup chartSearesGroup, String label, int categoryspaceDivisor, int fontSize, IndicatorValue[] categories, double value, String xtextAlign) {
        this.label = label;
        this.value = value;
        
        ChartData chartData = new ChartData();
        chartData.addSeries(new ChartDataSeries(xtextAlign));
        
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        ChartRenderer2 seriesStyle = new PointSeriesStyle();
        seriesStyle.setTickCount(categoryspaceDivisor);
        seriesStyle.setMargin(fontSize);
        seriesStyle.setSeriesIndices(new int[]{0});
        seriesStyle.setLabelSpacing(chartSearesGroup.getScale());
        seriesStyle.setXSeries(categories);
        renderer.b(seriesStyle);
        
        // writeXml casts chartSettings back to MarkerLineRenderer, so this must stay that type.
        chartSettings = new MarkerLineRenderer(chartData, renderer, null);
    }

    @Override
    public void drawSeries(Map axisFont, InterestSubscription usePortraitOrder) {
        // Stores the constant under its label; the second argument is not read.
        axisFont.put(label, value);
    }

    @Override
    public void drawSeriesRange(boolean isEmpty, Map loc, double minXValue, double maxXValue, double remainingWidth, double stopXValue) {
        // Hands only the label and the empty flag to the inherited applyLineValue; the range
        // values are not read.
        applyLineValue(isEmpty, label, loc);
    }

    @Override
    public String getSeriesName() {
        return null;
    }

    @Override
    public void updateSeries(int count, Map point, Map seriesItem) {
        // With count 3 and value 1.5 this gives {1.5, 1.5, 1.5}; a count of 0 gives an empty
        // array.
        double[] valueArray = new double[count];
        for (int n = 0; n < count; n++) {
            valueArray[n] = value;
        }

        chartSettings.getRenderer().l(0).getXSeries();
        ChartData mds = chartSettings.getDataset();
        ChartDataSeries ds = mds.getSeriesAt(0);

        // Passes the array to series 0 as a single row, together with count.
        ds.replaceFrom(count, new double[][] {valueArray});
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        ChartRenderer2 renderer = ((MarkerLineRenderer) chartSettings).getRenderer().l(0);
        float labelSpacing = renderer.getLabelSpacing();
        IndicatorValue[] xseries = renderer.getXSeries();
        ChartXmlWriter.writeLines(null, null, xseries, labelSpacing, serializer, label, null);
    }
}
