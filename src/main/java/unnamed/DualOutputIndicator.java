package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Splits a DifferenceSeries output into two series stored under seriesName plus "FirstOuputSeries" and
 * "SecondOuputSeries". drawSeries and drawSeriesRange must use identical keys, spelling included.
 */
public class DualOutputIndicator extends AbstractXYChart {
    public final String seriesName;

    public DualOutputIndicator(String seriesName, String groupName, int firstColor, int SecondColor, IndicatorValue[] plottingInfo) {
        super(firstColor, SecondColor, plottingInfo);
        this.seriesName = seriesName;
    }

    @Override
    public void drawSeries(Map potentialOutputs, InterestSubscription potentialInputs) {
        // The output registered under seriesName must be a DifferenceSeries, or the cast throws.
        DifferenceSeries values = (DifferenceSeries) potentialInputs.getMarket().getOutputSeries(seriesName);
        DoubleSeries firstSeries = values.firstSeries;
        DoubleSeries secondSeries = values.getSecondSeries();
        potentialOutputs.put(seriesName + "FirstOuputSeries", firstSeries.value());
        potentialOutputs.put(seriesName + "SecondOuputSeries", secondSeries.value());
    }

    @Override
    public void drawSeriesRange(boolean main, Map selectedInputs, double start, double count, double interestFlags, double outputPrecision) {
        // Only main, the two keys and selectedInputs are used; the range and precision arguments
        // are ignored.
        applyLinePair(main, seriesName + "FirstOuputSeries", seriesName + "SecondOuputSeries", selectedInputs);
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        writeArpElement(seriesName, serializer);
    }

    @Override
    public DoubleSeries buildFirstSeries(Map targetMap) {
        // targetMap must hold a DifferenceSeries under seriesName; a missing entry throws
        // NullPointerException.
        DifferenceSeries values = (DifferenceSeries) targetMap.get(seriesName);
        return values.firstSeries;
    }

    @Override
    public DoubleSeries buildSecondSeries(Map targetMap) {
        DifferenceSeries values = (DifferenceSeries) targetMap.get(seriesName);
        return values.getSecondSeries();
    }
}
