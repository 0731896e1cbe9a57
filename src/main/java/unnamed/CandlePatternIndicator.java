/*
 * Feeds a candlestick-pattern series into a chart and writes its display settings as XML. The
 * constructor builds a point-style renderer and wraps it, with the pattern's candle count and
 * localized label, in a LabelBarRenderer stored in the inherited chartSettings. drawSeries copies
 * the market's output series for seriesName into the shared series map. updateSeries later reads
 * that entry back from the map, along with the opens, highs, lows and closes series, and loads all
 * five into the first dataset series. So drawSeries, or some other writer of the map under
 * seriesName, has to run before updateSeries has data to load.
 */
package unnamed;

import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.xmlpull.v1.XmlSerializer;

public class CandlePatternIndicator extends SeriesRenderer
{
  // Fields
  public final String seriesName;
  // ------------------------------------------------------------------------------
  public CandlePatternIndicator(String seriesName, int yAxis, int yAxisId,
                                int xAxisId, int dValAxisId,
                                float barWidth,
                                StudyDataSettings studyDataSettings)
  {
    super();

    this.seriesName = seriesName;
    ChartData chartData = new ChartData();
    
    // This is the single dataset series, built from the study settings' signature; updateSeries
    // replaces its data by index 0.
    chartData.addSeries(new ChartDataSeries(studyDataSettings.getSigniature()));
    
    IndicatorValue[] patternSeries =
        { new IndicatorValue(xAxisId, null) };
    
    IndicatorValue[] yAxisSeries =
        { new IndicatorValue(dValAxisId, null) };

    PointSeriesStyle pointSeriesStyle = new PointSeriesStyle();

    pointSeriesStyle.setTickCount(yAxis);
    pointSeriesStyle.setMargin(yAxisId);
    pointSeriesStyle.showPoints = true;
    pointSeriesStyle.barWidth = barWidth;
    
    pointSeriesStyle.setXSeries(patternSeries);
    pointSeriesStyle.setSeries(yAxisSeries);
    pointSeriesStyle.offset = -1;

    XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
    multipleSeriesRenderer.b(pointSeriesStyle);

    // These stay 0 and null unless the settings are CandleStickPatternSettings. In that case they
    // take the algorithm's length and its label in the language named by AppGlobals.language.
    int nCandles = 0;
    String algoLabel = null;
    if (studyDataSettings instanceof CandleStickPatternSettings)
    {
      CandleStickPatternSettings settings = (CandleStickPatternSettings) studyDataSettings;

      nCandles = settings.getCandleStickAlgo().getAlgoLength();
      algoLabel = settings.getCandleStickAlgo().getLabel(new Locale(AppGlobals.language));
    }
    // Stored in chartSettings so that updateSeries and writeXml can reach the renderer and the
    // dataset; writeXml casts it back to LabelBarRenderer.
    chartSettings = new LabelBarRenderer(chartData, multipleSeriesRenderer, nCandles, algoLabel);
  }
  // ------------------------------------------------------------------------------
  @Override
  public void drawSeries(Map series, InterestSubscription subscription)
  {
    DoubleSeries dSeries = subscription.getMarket().getOutputSeries(seriesName);
    series.put(seriesName, dSeries.value());
  }
  // ------------------------------------------------------------------------------
  @Override
  public void drawSeriesRange(boolean isComparisonSeries, Map visibleValueRanges,
      double minXValue, double maxXValue, double minYValue, double maxYValue)
  {
    applyLineRange(isComparisonSeries, seriesName, visibleValueRanges, minXValue, maxXValue,
        minYValue, maxYValue);
  }
  // ------------------------------------------------------------------------------
  @Override
  public String getSeriesName()
  {
    return seriesName;
  }
  // ------------------------------------------------------------------------------
  @Override
  public void updateSeries(int caretIndex, Map series,
      Map ohlcSeries)
  {
    DoubleSeries baseSeries = (DoubleSeries) series.get(seriesName);
    // When isUsableRange rejects the series, the method returns early and the chart data keeps its
    // previous contents.
    if (!isUsableRange(baseSeries))
    {
      return;
    }
    List<Integer> lengths = new ArrayList<Integer>();

    // Rows are filled in a fixed order: row 0 is the pattern series, then 1 opens, 2 highs, 3 lows
    // and 4 closes, each read from ohlcSeries by its string key.
    double[][] dValue = new double[5][];

    double[] xSeries = ChartXmlWriter.padWithNaN(caretIndex, baseSeries);
    dValue[0] = xSeries;
    lengths.add(xSeries.length);

    int xStartIndex = ChartXmlWriter.getStartIndex(caretIndex, baseSeries);

    final ChartRenderer2 chartRenderer =
        chartSettings.getRenderer().l(0);

    chartRenderer.setStartValue(xStartIndex);
    chartRenderer.setSeriesIndices(new int[] { 0, 2, 3 });

    double[] open = ChartXmlWriter.padWithNaN(caretIndex,
        (DoubleSeries) ohlcSeries.get("opens"));
    
    dValue[1] = open;
    lengths.add(open.length);

    double[] high = ChartXmlWriter.padWithNaN(caretIndex,
        (DoubleSeries) ohlcSeries.get("highs"));
    
    dValue[2] = high;
    lengths.add(high.length);

    double[] low = ChartXmlWriter.padWithNaN(caretIndex,
        (DoubleSeries) ohlcSeries.get("lows"));
    
    dValue[3] = low;
    lengths.add(low.length);

    double[] close = ChartXmlWriter.padWithNaN(caretIndex,
        (DoubleSeries) ohlcSeries.get("closes"));
    
    dValue[4] = close;
    lengths.add(close.length);

    // The shortest of the five rows bounds the replacement. For example, lengths 120, 120, 119,
    // 120 and 120 give 119 as the count passed to replaceFrom.
    int minLength = Collections.min(lengths);

    int subSeriesId = 0;

    chartSettings.getDataset().getSeries(subSeriesId).replaceFrom(minLength, dValue);
  }
  // ------------------------------------------------------------------------------
  @Override
  public void writeXml(XmlSerializer xml) throws IOException
  {
    // This cast holds only while chartSettings is the LabelBarRenderer assigned in the constructor.
    final LabelBarRenderer ibarRenderer = (LabelBarRenderer) chartSettings;
    final ChartRenderer2 chartRenderer =
        ibarRenderer.getRenderer().l(0);

    xml.startTag("", "patp");
    // Visibility is always written as "true". The bar width comes from the renderer set up in the
    // constructor, and the fill and border colors are written as hex strings.
    xml.attribute("", "vis", Boolean.toString(true));
    xml.attribute("", "sw", Float.toString(chartRenderer.getBarWidth()));
    xml.attribute("", "ref", seriesName);
    xml.attribute("", "cfl", ArgbColorUtils.toHex(ibarRenderer.getFillColor()));
    xml.attribute("", "stk", ArgbColorUtils.toHex(ibarRenderer.getBorderColor()));
    
    xml.endTag("", "patp");
  }
}
