/*
 * A chart type for one symbol and market pair, backed by a StateHolder. initialize fills the
 * holder's state from the settings service only when it is empty, getMessages exposes that state
 * as an array, and isSupported follows the holder's enabled flag. createWriter builds a two-series
 * indicator from the last values stored under this type's title and from optional per-symbol and
 * per-market settings. No renderer is produced.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

public class InstrumentSeriesFactory extends ChartType {
    public final String symbol ;
    public final String market ;
    public final StateHolder indicator;

    public InstrumentSeriesFactory(StateHolder st, String instrument, String market) {
        // The constructor's instrument argument is stored as the symbol.
        this.indicator = st;
        this.symbol = instrument ;
        this.market = market ;
    }


    @Override
    public void initialize(String prefix, SeriesColor[] colors, ServiceProvider provider) {
        LineColorList settings = provider.getSettingsService().getState();
        this.indicator.getState().populateIfEmpty(prefix, colors, settings);
    }

    @Override
    public OhlcChartRenderer createRenderer(double[] params, PackedKey packedSymbol, ChartData graphSpecificData, Map messageValuePerSymbol, Integer symbolPrecision, int keepAliveSecs) {
        // Always null, so callers get no renderer from this type.
        return null;
    }

    @Override
    public CodedMessage[] getMessages() {
        return this.indicator.getState().toArray();
    }

    @Override
    public ChartXmlWriter createWriter(int marketOpen, int marketClose, AlertSourceMap lastMessages, StudyData studyData, Map settings) {
        // The last messages are looked up by the same key as getTitle(). Settings for symbol and market
        // must be Double or absent, and absent ones come through as null.
        IndicatorValue[] values = lastMessages.getSources(this.getTitle()) ;
        return new DualSeriesIndicator(marketOpen, marketClose, values, symbol, market
                , (Double)settings.get(symbol), (Double)settings.get(market)) ;

    }

    @Override
    public String getName(int paramIndex) {
        // paramIndex is ignored and the result equals getTitle, which is consistent with getSize
        // reporting a single series.
        return symbol + "|" + market;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public String getTitle() {
        return symbol + "|" + market ;
    }

    @Override
    public final boolean isSupported() {
        // Read on each call, so support follows the holder's current enabled flag.
        return this.indicator.getEnabled();
    }

    public StateHolder getIndicator() {
        return indicator;
    }
}
