package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Splits an AreaSeries output into two series stored under seriesName plus "FirstOuputSeries" and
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
        // The output registered under seriesName must be an AreaSeries, or the cast throws.
        AreaSeries values = (AreaSeries) potentialInputs.getMarket().getOutputSeries(seriesName);
        DataRange firstSeries = values.getFirstSeries();
        DataRange secondSeries = values.getSecondSeries();
        potentialOutputs.put(seriesName + "FirstOuputSeries", firstSeries.value());
        potentialOutputs.put(seriesName + "SecondOuputSeries", secondSeries.value());
    }

    @Override
    public void drawSeriesRange(boolean main, Map selectedInputs, double start, double count, double interestFlags, double outputPrecision) {
        // Only main, the two keys and selectedInputs are used; the range and precision arguments
        // are ignored.
        drawOutputPair(main, seriesName + "FirstOuputSeries", seriesName + "SecondOuputSeries", selectedInputs);
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        writeSeriesXml(seriesName, serializer);
    }

    @Override
    public DataRange buildFirstSeries(Map targetMap) {
        // targetMap must hold an AreaSeries under seriesName; a missing entry throws
        // NullPointerException.
        AreaSeries values = (AreaSeries) targetMap.get(seriesName);
        return values.getFirstSeries();
    }

    @Override
    public DataRange buildSecondSeries(Map targetMap) {
        AreaSeries values = (AreaSeries) targetMap.get(seriesName);
        return values.getSecondSeries();
    }
}
