package unnamed;

import com.veldefen.atas.framework.markets.ChartDataListener;

/**
 * The main series of a chart, held by its ChartController: the instrument the chart was opened for, loaded like any
 * other series, and the chart's pending volume request. Its time values are what the overlay series (SourcedSeries)
 * are aligned to.
 */
public class ChartManager extends ChartSeriesBase implements ValuesSource {

    public final PendingRequestHolder requestHolder = new PendingRequestHolder();

    public ChartManager(TypedPair key, MarketDataSource host, int index, AppServices services,
                        ChartDataListener.ChartDataEventListener listener) {
        super(key, (TradingChartView) host, index, services, listener);
    }

    /**
     * The bar times of the loaded main series.
     */
    @Override
    public double[] getValues() {
        return this.getTimeScaleData().getValues();
    }

    public PendingRequestHolder getRequestHolder() {
        return requestHolder;
    }

    /**
     * Ready once the main series has its chart layout.
     */
    public boolean isReady() {
        return this.getChartData() != null;
    }
}
