package unnamed;

import com.veldefen.core.chart.ChartOutputSeriesType;

/**
 * The open, high, low, close and volume series of one instrument's market data, collected by
 * ChartStudies.collectOhlcvSeries and matched like any chart series.
 */
public class OhlcvSeriesCollection extends SeriesMatcher {
    public OhlcvSeriesCollection() {
        super(ChartOutputSeriesType.OHLC);
    }
}
