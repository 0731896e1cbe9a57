package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * One chart type's series on a chart (candles, OHLC bars, lines, Heikin-Ashi...): the data it
 * reads and draws, its renderer and painter, the study subscription it rests on, and how it is
 * written to the chart's saved XML.
 */
public interface ChartLayout {

    ChartRenderer2 getRenderer();

    void writeXml(XmlSerializer serializer, ServiceProvider serviceProvider) throws IOException;

    /** @return true if this layout draws from the given subscription */
    boolean usesSubscription(InterestSubscription interestSubscription);

    Map getInputData();

    NDChartType getChartType();

    SeriesMatcher createOhlcData(com.veldefen.atas.framework.markets.ChartData source);

    /** Recomputes the series from new input data. */
    void recalculate(double[] values, Map inputData);

    String getCode();

    /** @return the latest value of each output series, by name */
    Map getLastValues();

    void updateLastBar(boolean isNewBar, double open, double high, double low, double close, double time, double volume, Map lastValues);

    int getIconResource();

    String[] getOutputNames();

    StudyProperty getStudyProperty(ChartStudies studies);

    void fillSeries(double[] values, Map inputData, Map outputData);

    PriceSeries getPriceSeries();

    Map getOutputData();

    AbstractSeriesChartPainter getPainter();

    void setSubscription(InterestSubscription interestSubscription);

    void closeSubscription();

    SeriesMatcher loadData(ChartStudies studies, String symbol, String period, int count) throws MarketDataException;
}
