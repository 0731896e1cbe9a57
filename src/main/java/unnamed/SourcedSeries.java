/*
 * Chart series whose values come from a supplied ValuesSource, read afresh on each getValues call,
 * while the other constructor arguments and point loading go to ChartSeriesBase.
 */
package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

public class SourcedSeries
        extends ChartSeriesBase {

    public final ValuesSource source;

    public SourcedSeries(ValuesSource source,
                         TypedPair instrument,
                         TradingChartView precision,
                         int pricePrecision,
                         AppServices zoomRate,
                         com.veldefen.atas.framework.markets.ChartDataListener.ChartDataEventListener verticalRange) {
        super(instrument, precision, pricePrecision, zoomRate, verticalRange);
        this.source = source;
    }

    /**
     * Final so subclasses cannot change point loading; it only delegates to the base class.
     */
    @Override
    public final boolean loadPoints(int index) throws MarketDataException {
        return super.loadPoints(index);
    }

    @Override
    public double[] getValues() {
        return source.getValues();
    }
}
