/*
 * Defines a line-area chart series identified by a string key. The constructor styles its renderer
 * from the series group. resolveIndexes maps that key to a single index, and createChart supplies
 * a MarkerLineRenderer. writeXml then serializes the label spacing, X series and first series
 * style under the same key.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

/**
 * Line-area chart series, drawn by a {@link MarkerLineRenderer}.
 */
public class LineAreaSeries extends OhlcChartRenderer {

	public final String seriesKey;
	
	public LineAreaSeries(double[] indexValue, ChartSeriesGroup chartSeriesGroup, PackedKey packedKey, com.veldefen.atas.framework.markets.ChartData data, String seriesKey, Map indexMap, int mode)
	{
		this.seriesKey = seriesKey;
		
		this.initialize(indexValue, data, indexMap, packedKey, mode);
		
		ChartRenderer2 style = this.getRenderer();
        style.setLabelSpacing(chartSeriesGroup.getScale());
        style.setXSeries(chartSeriesGroup.toSeriesArray());
        
        // decorate graphical style
        Integer colorIndex = chartSeriesGroup.getColorIndex();
        // A null color index becomes -1, and the series gets exactly one IndicatorValue carrying
        // that color.
        int color = colorIndex != null ? colorIndex.intValue() : -1;
        style.setSeries(new IndicatorValue[] { new IndicatorValue(color, null) });
	}
	
	@Override
	public int getIconResource()
	{
		return ResourceIds2.iconLineAreaChart;
	}


	/**
	 * Returns the index mapped to this series' key.
	 */
	@Override
	public final int[] resolveIndexes(Map indexMap)
	{
		// seriesKey must be present in indexMap, because a missing key returns null and unboxing
		// it throws NullPointerException.
		return new int[]{((Integer)indexMap.get(this.seriesKey)).intValue()};
	}


	@Override
	public AbstractSeriesChartPainter createChart(ChartData data, XYMultipleSeriesRenderer script1)
	{
		return new MarkerLineRenderer(data, script1, null);
	}


    /**
	 * Writes the XML that describes this series.
	 */
	@Override
	public final void writeXml(XmlSerializer serializer, ServiceProvider provider) throws IOException
	{
        // Throws ClassCastException unless chartSettings holds a MarkerLineRenderer, which is the
        // type createChart returns.
        MarkerLineRenderer figure = (MarkerLineRenderer) this.chartSettings;
        ChartRenderer2 xTypes = figure.getRenderer().l(0);
        
        float labelSpacing = xTypes.getLabelSpacing();
        IndicatorValue[] xaxis = xTypes.getXSeries();
        // Only the first series entry is written, and the constructor installs exactly one.
        ChartXmlWriter.writeLineProperties(null, xTypes.getSeries()[0], null, xaxis,labelSpacing, serializer, this.seriesKey, provider);
	}

    @Override
    public NDChartType getChartType()
    {
        return NDChartType.LINE_AREA_CHART;
    }

}
