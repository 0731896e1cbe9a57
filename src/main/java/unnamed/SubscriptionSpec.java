package unnamed;

import com.veldefen.core.chart.NDChartField;

/**
 * The parameters of one chart data subscription: the series key (symbol tag, market, time scale
 * and the number of bars wanted) with the instrument it is for.
 */
public class SubscriptionSpec extends PackedKey {

    public final ChartSeriesInstrument instrument;

    public SubscriptionSpec(ChartSeriesInstrument instrument, String tag, String market, int index, int count) {
        super(tag, market, index, count);
        this.instrument = instrument;
    }

    public String getMarket() {
        return getValue();
    }

    public String getSymbol() {
        return instrument.getSymbol();
    }

    /** The price the series is drawn from (ask, bid or last). */
    public NDChartField getQuoteType() {
        return instrument.getChartField();
    }

    public int getTimeFrame() {
        return getIndex();
    }

    @Override
    public String toString() {
        return pack(tag, value, index) + "/" + count;
    }
}
