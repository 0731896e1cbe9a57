/*
 * Chart indicator defined by two named output series. drawSeries reads both series from the
 * subscription's StudyData and stores their values in the map under their names. buildFirstSeries
 * and buildSecondSeries read those entries back, cast to DoubleSeries, and range drawing hands
 * both names to applyLinePair. Serialization writes the pair as a single element.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

import com.veldefen.atas.framework.markets.StudyData;

public class NamedSeriesPairIndicator extends AbstractXYChart {
    public final String firstSeries;
    public final String secondSeries;

    public NamedSeriesPairIndicator(String firstSeries, String secondSeries, String name, int from, int to, IndicatorValue[] values) {
        super(from, to, values);
        this.firstSeries = firstSeries;
        this.secondSeries = secondSeries;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        // Both names are joined by a pipe: series macd and signal give macd|signal.
        writeArpElement(firstSeries + "|" + secondSeries, serializer);
    }

    @Override
    public DoubleSeries buildFirstSeries(Map map) {
        // Returns null until drawSeries has put an entry under this name.
        return (DoubleSeries) map.get(firstSeries);
    }

    @Override
    public DoubleSeries buildSecondSeries(Map map) {
        return (DoubleSeries) map.get(secondSeries);
    }

    @Override
    public void drawSeries(Map map, InterestSubscription interestSubscription) {
        StudyData data = interestSubscription.getMarket();
        DoubleSeries fastLine = data.getOutputSeries(firstSeries);
        DoubleSeries slowLine = data.getOutputSeries(secondSeries);

        // Entries go under the series names, the same keys the build methods look up.
        map.put(firstSeries, fastLine.value());
        map.put(secondSeries, slowLine.value());
    }

    @Override
    public void drawSeriesRange(boolean bl, Map map, double from, double to, double min, double max) {
        applyLinePair(bl, firstSeries, secondSeries, map);
    }


    @Override
    public String getSeriesName() {
        return null;
    }
}
