/*
 * Builds a single-line chart series for one instrument and one series key, and writes it back to
 * XML. The constructor sets up the base renderer, then takes its label spacing and its single
 * x-series point from the chart series group. writeXml reads spacing and points from the first
 * series renderer of the MarkerLineRenderer held in chartSettings.
 */
package unnamed;

import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class LineDotSeries extends OhlcChartRenderer{
   
   public final XmlWritable instrument;
   public final String seriesKey;

   public LineDotSeries(double[] pPivotValues, XmlWritable pInstrument, ChartSeriesGroup pChartSeriesGroup,
                        PackedKey pSeriesIds, com.veldefen.atas.framework.markets.ChartData pChartData, String pSeriesKey,
                        Map pIndicatorKeys, int pColor)
   {
      this.instrument = pInstrument;
      this.seriesKey = pSeriesKey;
      initialize(pPivotValues, pChartData, pIndicatorKeys, pSeriesIds, pColor);
      
      ChartRenderer2 renderer = getRenderer();
      
      renderer.setLabelSpacing(pChartSeriesGroup.getScale());
      
      renderer.setXSeries(buildSeriesPoints(pChartSeriesGroup));
 
          
   }
   

   @Override
   public AbstractSeriesChartPainter createChart(ChartData pChartData, XYMultipleSeriesRenderer pMultipleSeriesRenderer) {
      return new MarkerLineRenderer(pChartData, pMultipleSeriesRenderer, instrument.getSymbol());
      
   }


   @Override
   public final int[] resolveIndexes(Map pIndicatorKeys) {
      // Looks up the column index stored under seriesKey. If the key is missing, get returns null
      // and unboxing throws a NullPointerException.
      return new int[] {((Integer)pIndicatorKeys.get(seriesKey)).intValue()};
   }
   
   public final IndicatorValue[] buildSeriesPoints(final ChartSeriesGroup pChartSeriesGroup)
   {
      final IndicatorValue[] xseries = new IndicatorValue[1];

      // Only the primary message of the group's first entry is used, so the series always has
      // exactly one point.
      final CodedMessage tv = pChartSeriesGroup.firstEntry().getPrimary();
      final int code = tv.getCode();
      xseries[0] = new IndicatorValue(code, tv.getMessage());
          
      return xseries;
   }

   @Override
   public final void writeXml(XmlSerializer pSerializer, ServiceProvider pServiceProvider) throws IOException
   {
      // The cast means chartSettings must hold a MarkerLineRenderer, the painter type that
      // createChart returns.
      final ChartRenderer2 renderer = ((MarkerLineRenderer) chartSettings).getRenderer().getSeriesRendererAt(0); 
      final float labelSpacing = renderer.getLabelSpacing();
      
      XmlWritable[] instruments= new XmlWritable[]{instrument};
      
      IndicatorValue[] values = renderer.getXSeries(); 
      ChartXmlWriter.writeLines(instruments, values, values, labelSpacing, pSerializer, seriesKey, pServiceProvider);
      
   }

   @Override
   public NDChartType getChartType()
   {
      return NDChartType.LINE_DOT;
   }

   @Override
   public int getIconResource() {

      return ResourceIds2.iconLineDotChart;
   }

}
