package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

/**
 * The series is keyed by "symbol|market". For example, symbol A and market B give "A|B".
 */
public class InstrumentSeriesFactory extends ChartType {
    public final String symbol ;
    public final String market ;
    public final StateHolder indicator;

    public InstrumentSeriesFactory(StateHolder st, String instrument, String market) {
        this.indicator = st;
        this.symbol = instrument ;
        this.market = market ;
    }


    @Override
    public void a(String prefix, Color2[] colors, ServiceProvider provider) {
        EntryList2 settings = provider.getSettingsService().a();
        this.indicator.getState().c(prefix, colors, settings);
    }

    /**
     * This type never produces a renderer here; it always returns null.
     */
    @Override
    public OhlcChartRenderer b(double[] params, PackedKey packedSymbol, ChartData graphSpecificData, Map messageValuePerSymbol, Integer symbolPrecision, int keepAliveSecs) {
        return null;
    }

    @Override
    public CodedMessage[] c() {
        return this.indicator.getState().d();
    }

    @Override
    public ChartXmlWriter d(int marketOpen, int marketClose, AlertSourceMap lastMessages, StudyData studyData, Map settings) {
        // The last messages are looked up by the same key as h(). Settings for symbol and market
        // must be Double or absent, and absent ones come through as null.
        IndicatorValue[] values = lastMessages.c(this.h()) ;
        return new DualSeriesIndicator(marketOpen, marketClose, values, symbol, market
                , (Double)settings.get(symbol), (Double)settings.get(market)) ;

    }

    @Override
    public String e(int paramIndex) {
        return symbol + "|" + market;
    }

    @Override
    public int f() {
        return 1;
    }

    @Override
    public String h() {
        return symbol + "|" + market ;
    }

    @Override
    public final boolean i() {
        return this.indicator.getEnabled();
    }

    public StateHolder getIndicator() {
        return indicator;
    }
}
