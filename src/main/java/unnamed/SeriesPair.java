/*
 * Pairs a named output series with a constant value. drawSeries stores the series' current value
 * and the constant in the map, under keys derived from the first series name. drawSeriesRange then
 * draws a line pair from those keys. When reversed, the constant fills the first slot and the
 * named series moves to the second. The second name is used only when writing XML.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class SeriesPair extends AbstractXYChart {
    public final double constantValue;
    public final String firstSeries;
    public boolean reversed;
    public final String secondSeries;

    public SeriesPair(String str, String str2, int i, int i2, IndicatorValue[] chartOptionArr, double d, boolean z) {
        super(i, i2, chartOptionArr);
        this.firstSeries = str;
        this.secondSeries = str2;
        this.constantValue = d;
        this.reversed = z;
    }

    @Override
    public void drawSeries(Map map, InterestSubscription subscription) {
        // For first series "A" and constant 70, the map gets "AFirstOuputSeries" with the current
        // value and "ASecondOuputSeries" with 70.
        double value = subscription.getMarket().getOutputSeries(this.firstSeries).value();
        double d = this.constantValue;
        map.put(this.firstSeries + "FirstOuputSeries", value);
        map.put(this.firstSeries + "SecondOuputSeries", d);
    }

    @Override
    public void drawSeriesRange(boolean z, Map map, double d, double d2, double d3, double d4) {
        applyLinePair(z, this.firstSeries + "FirstOuputSeries", this.firstSeries + "SecondOuputSeries", map);
    }

    @Override
    public String getSeriesName() {
        return this.firstSeries;
    }

    @Override
    public void writeXml(XmlSerializer xmlSerializer) throws IOException {
        String str;
        // With first "A" and second "B", the element text is "A|B", or "B|A" when reversed.
        if (this.reversed) {
            str = this.secondSeries + "|" + this.firstSeries;
        } else {
            str = this.firstSeries + "|" + this.secondSeries;
        }
        writeArpElement(str, xmlSerializer);
    }

    @Override
    public double[] getFirstSeriesValues(int i, DoubleSeries series) {
        if (this.reversed) {
            // When reversed, the first slot is the constant repeated i times, so i = 3 and
            // constant 70 give [70, 70, 70], while the named series fills the second slot.
            double[] dArr = new double[i];
            for (int i2 = 0; i2 < i; i2++) {
                dArr[i2] = this.constantValue;
            }
            return dArr;
        }
        return super.getFirstSeriesValues(i, series);
    }

    @Override
    public double[] getSecondSeriesValues(int i, DoubleSeries series) {
        if (this.reversed) {
            return super.getFirstSeriesValues(i, series);
        }
        double[] dArr = new double[i];
        for (int i2 = 0; i2 < i; i2++) {
            dArr[i2] = this.constantValue;
        }
        return dArr;
    }

    @Override
    public int getFirstSeriesLength(int i, DoubleSeries series) {
        // Lengths and built series follow the same swap: the constant slot has length 0 and no
        // built series.
        if (this.reversed) {
            return 0;
        }
        return super.getFirstSeriesLength(i, series);
    }

    @Override
    public int getSecondSeriesLength(int i, DoubleSeries series) {
        if (this.reversed) {
            return super.getFirstSeriesLength(i, series);
        }
        return 0;
    }

    @Override
    public DoubleSeries buildFirstSeries(Map map) {
        if (this.reversed) {
            return null;
        }
        return (DoubleSeries) map.get(this.firstSeries);
    }

    @Override
    public DoubleSeries buildSecondSeries(Map map) {
        if (this.reversed) {
            return (DoubleSeries) map.get(this.firstSeries);
        }
        return null;
    }
}
