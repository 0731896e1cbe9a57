/*
 * Plugs an OhlcChartRenderer into the ChartLayout interface for Heikin-Ashi charts. Rendering,
 * painting, price series and XML output go straight to the renderer. Data come from the current
 * InterestSubscription held in a ChartHolder: input series from its market's chart data, and
 * output series from its data snapshot. The constructor and recalculate both feed the time series
 * and the four OHLC outputs into the renderer's fillBars, and updateLastBar forwards the values
 * that getLastValues collects.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiProperty;
import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class HeikinAshiLayout implements ChartLayout {

    /**
     * Orders the outputs as lows 0, highs 1, opens 2, closes 3, unlike getOutputNames, which lists
     * opens, highs, lows, closes.
     */
    public static final Map SERIES_INDEX = new HashMap();
    public final OhlcChartRenderer study;
    /**
     * Holds the current subscription; setSubscription swaps it, and each data method reads it on
     * every call instead of caching it.
     */
    public final ChartHolder chartRef;

    static {
        SERIES_INDEX.put("opens", Integer.valueOf(2));
        SERIES_INDEX.put("highs", Integer.valueOf(1));
        SERIES_INDEX.put("lows", Integer.valueOf(0));
        SERIES_INDEX.put("closes", Integer.valueOf(3));
    }

    public HeikinAshiLayout(double[] inputData, InterestSubscription subscription, OhlcChartRenderer chartRenderer) {
        this.study = chartRenderer;
        this.chartRef = new ChartHolder(subscription);
        // Bars are filled once here, so the subscription passed in must be non-null, since
        // getOutputData dereferences it at once.
        Map outputData = this.getOutputData();
        this.fillSeries(inputData, this.getInputData(), outputData);
    }

    @Override
    public ChartRenderer2 getRenderer() {
        return this.study.getRenderer();
    }

    @Override
    public void writeXml(XmlSerializer serializer, ServiceProvider serviceProvider) throws IOException {
        this.study.writeXml(serializer, serviceProvider);
    }

    @Override
    public final boolean usesSubscription(InterestSubscription interestSubscription) {
        // Compares by identity, so an equal but distinct subscription object gives false.
        boolean isChartOrSubscription = this.chartRef.getValue() == interestSubscription;
        return isChartOrSubscription;
    }

    @Override
    public final Map getInputData() {
        return ((InterestSubscription) this.chartRef.getValue()).getMarket().getChartData().getDataCopy();
    }

    @Override
    public NDChartType getChartType() {
        return NDChartType.HEIKIN_ASHI;
    }

    @Override
    public SeriesMatcher createOhlcData(com.veldefen.atas.framework.markets.ChartData source) {
        // The source argument is not used; the OHLC series are collected from the current
        // subscription's market.
        return ChartStudies.collectOhlcSeries(((InterestSubscription) this.chartRef.getValue()).getMarket());
    }

    @Override
    public final void recalculate(double[] values, Map inputData) {
        this.fillSeries(values, inputData, this.getOutputData());
    }

    @Override
    public String getCode() {
        return HeikinAshiProperty.STUDY_CODE;
    }

    @Override
    public final Map getLastValues() {
        // Reads the latest value of each output series and keys it by the same output name that
        // updateLastBar reads back.
        StudyData market = ((InterestSubscription) this.chartRef.getValue()).getMarket();
        double open = market.getOutputSeries("opens").value();
        double high = market.getOutputSeries("highs").value();
        double low = market.getOutputSeries("lows").value();
        double close = market.getOutputSeries("closes").value();
        HashMap lastValues = new HashMap();
        lastValues.put("opens", Double.valueOf(open));
        lastValues.put("highs", Double.valueOf(high));
        lastValues.put("lows", Double.valueOf(low));
        lastValues.put("closes", Double.valueOf(close));
        return lastValues;
    }

    @Override
    public final void updateLastBar(boolean isNewBar, double open, double high, double low, double close, double time, double volume, Map lastValues) {
        // The raw open, high, low and close parameters are ignored; each of the four keys must
        // hold a Double, or unboxing a missing entry throws NullPointerException.
        double studyOpen = ((Double) lastValues.get("opens")).doubleValue();
        double studyHigh = ((Double) lastValues.get("highs")).doubleValue();
        double studyLow = ((Double) lastValues.get("lows")).doubleValue();
        double studyClose = ((Double) lastValues.get("closes")).doubleValue();
        this.study.updateLastBar(isNewBar, studyOpen, studyHigh, studyLow, studyClose, time, volume, null);
    }

    @Override
    public int getIconResource() {
        return ResourceIds2.iconHeikinAshiChart;
    }

    @Override
    public String[] getOutputNames() {
        return new String[]{"opens", "highs", "lows", "closes"};
    }

    @Override
    public final StudyProperty getStudyProperty(ChartStudies studies) {
        return studies.configureHeikinAshiStudy().getOptions();
    }

    @Override
    public final void fillSeries(double[] values, Map inputData, Map outputData) {
        // Times come from the input map and the four OHLC series from the output map; a missing
        // key passes null to fillBars.
        DoubleSeries times = (DoubleSeries) inputData.get("times");
        DoubleSeries opens = (DoubleSeries) outputData.get("opens");
        DoubleSeries highs = (DoubleSeries) outputData.get("highs");
        DoubleSeries lows = (DoubleSeries) outputData.get("lows");
        DoubleSeries closes = (DoubleSeries) outputData.get("closes");
        this.study.fillBars(values, times, opens, highs, lows, closes);
    }

    @Override
    public PriceSeries getPriceSeries() {
        return this.study.getPriceSeries();
    }

    @Override
    public final Map getOutputData() {
        return ((InterestSubscription) this.chartRef.getValue()).getDataSnapshot();
    }

    @Override
    public AbstractSeriesChartPainter getPainter() {
        return this.study.getPainter();
    }

    @Override
    public void setSubscription(InterestSubscription interestSubscription) {
        // Only swaps the reference; no series are refilled here, and that happens through
        // recalculate.
        this.chartRef.setValue(interestSubscription);
    }

    @Override
    public void closeSubscription() {
        ((InterestSubscription) this.chartRef.getValue()).close();
    }

    @Override
    public SeriesMatcher loadData(ChartStudies studies, String symbol, String period, int count) throws MarketDataException {
        // Loads through the given studies object, independent of this layout's subscription.
        return studies.loadOhlcData(symbol, period, count);
    }
}
