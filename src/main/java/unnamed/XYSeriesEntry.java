package unnamed;

import java.io.IOException;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

/**
* Chart entry pairing a series with a constant value line.
*/
public class XYSeriesEntry extends SeriesRenderer {
   /** Series name. */
   public final String seriesName;
   /** Name of the constant value series. */
   public final String referenceName;
   /** Constant series value. */
   public final double constantValue;

   /**
    * Constructor.
    * 
    * @param seriesName1 1st series name
    * @param seriesName2 2nd series name
    * @param x constant series value
    * @param bufferSize tick count
    * @param resolution margin value
    * @param indicator indicator value
    * @param displayLabel series display label
    * @param reversePair true to reverse series pair order
    */
   public XYSeriesEntry(String seriesName1, String seriesName2, double x, int bufferSize, int resolution, 
                  IndicatorValue indicator, String displayLabel, boolean reversePair) {
       // Builds a single renderer around the indicator; indices 0 and 1 stand for the series and
       // the constant line.
       super();
       seriesName = seriesName1;
       referenceName = seriesName2;
       constantValue = x;
       ChartData chartData = new ChartData();
       XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
       IndicatorValue[] indicatorArray = {indicator};
       ChartRenderer2 chartRenderer2 = new PointSeriesStyle();
       chartRenderer2.setTickCount(bufferSize);
       chartRenderer2.setMargin(resolution);
       chartRenderer2.setSeries(indicatorArray);
       chartRenderer2.setSeriesIndices(new int[]{0, 1});
       multipleSeriesRenderer.b(chartRenderer2);
       chartData.addSeries(new ChartDataSeries(displayLabel));
       // writeXml reads reversePair back through isReversed to order the two names.
       chartSettings = new ChartRenderer(chartData, multipleSeriesRenderer, reversePair);
   }

   /**
    * Adds series to domain multiplexer.
    * 
    * @param multiplexer domain multiplexer
    * @param domain domain
    */
   @Override
   public void drawSeries(Map multiplexer, InterestSubscription domain) {
       // Puts the current series value and the constant under their names, so both keys are always
       // present.
       DoubleSeries s = domain.getMarket().getOutputSeries(this.seriesName);
       multiplexer.put(this.seriesName, s.value());
       multiplexer.put(this.referenceName, this.constantValue);
   }

   /**
    * Adds extended series to domain multiplexer.
    * 
    * @param extendedRange true for extended range
    * @param multiplexer domain multiplexer
    * @param start range start
    * @param end range end
    * @param min range min value
    * @param max range max value
    */
   @Override
   public void drawSeriesRange(boolean extendedRange, Map multiplexer, double start, double end, 
                  double min, double max) {
       applyLinePair(extendedRange, this.seriesName, this.referenceName, multiplexer);
   }

   @Override
   public String getSeriesName() {
       return null;
   }

   /**
    * Updates series.
    * 
    * @param items number of items
    * @param seriesMap series map
    * @param marketDataMap market data map
    */
   @Override
   public final void updateSeries(int items, Map seriesMap, Map marketDataMap) {
       // Runs only when the series passes isUsableRange; otherwise the dataset keeps its earlier
       // data.
       DoubleSeries series = (DoubleSeries) seriesMap.get(this.seriesName);
       if (isUsableRange(series)) {
           double[][] dataPoints = new double[2][];
           // Row 0 is the series padded with NaN to items; row 1 repeats the constant at the same
           // length, e.g. constant 70 over 100 points gives 100 copies of 70.
           dataPoints[0] = ChartXmlWriter.padWithNaN(items, series);
           int startIndex = ChartXmlWriter.getStartIndex(items, series);
           dataPoints[1] = new double[dataPoints[0].length];
           for (int i = 0; i < dataPoints[1].length; i++) {
               dataPoints[1][i] = this.constantValue;
           }

           startIndex = Math.max(startIndex, startIndex);
           // items becomes the shorter row length, which here equals both, since row 1 is sized
           // from row 0.
           items = Math.min(dataPoints[0].length, dataPoints[1].length);
           this.chartSettings.getRenderer().l(0).setStartValue(startIndex);
           this.chartSettings.getDataset().getSeriesAt(0).replaceFrom(items, dataPoints);
       }
   }

   /**
    * Generates series XML serialization.
    * 
    * @param xmlSerializer XML serializer
    * @throws IOException if an I/O error occurs
    */
   @Override
   public void writeXml(XmlSerializer xmlSerializer) throws IOException {
       ChartRenderer chartRenderer0 = (ChartRenderer) this.chartSettings;
       // Names are joined with "|", reference name first when the pair is reversed.
       String format = chartRenderer0.isReversed() ? this.referenceName + "|" + this.seriesName : this.seriesName + "|" + this.referenceName;
       // Writes one arp element, always visible, with the name pair and the first renderer's
       // colors.
       xmlSerializer.startTag("", "arp");
       xmlSerializer.attribute("", "vis", Boolean.toString(true));
       xmlSerializer.attribute("", "ref", format);
       ChartXmlWriter.writeColorList(chartRenderer0.getRenderer().l(0).getSeries(), xmlSerializer);
       xmlSerializer.endTag("", "arp");
   }
}
