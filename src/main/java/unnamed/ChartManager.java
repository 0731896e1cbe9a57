package unnamed;

import com.veldefen.atas.framework.markets.ChartDataListener;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

/**
 * The main series of a chart, held by its ChartController: the instrument the chart was opened for, loaded like any
 * other series, and the chart's pending volume request. Its time values are what the overlay series (SourcedSeries)
 * are aligned to.
 */
public class ChartManager extends ChartSeriesBase implements ValuesSource {

    public final PendingRequestHolder requestHolder = new PendingRequestHolder();
    /** The alert defaults of the main series; its code is the chart's symbol. */
    public final SeriesConfig config = new SeriesConfig();

    public ChartManager(TypedPair key, MarketDataSource host, int index, AppServices services,
                        ChartDataListener.ChartDataEventListener listener) {
        super(key, (TradingChartView) host, index, services, listener);
        this.config.setCode(key.getFirst().getSymbol());
    }

    /**
     * The bar times of the loaded main series; null while it has no layout yet (its first load is aligned to
     * nothing, as a chart built on its own is: ChartStudies' series take null times).
     */
    @Override
    public double[] getValues() {
        return isReady() ? this.getTimeScaleData().getValues() : null;
    }

    public SeriesConfig getConfig() {
        return config;
    }

    public PendingRequestHolder getRequestHolder() {
        return requestHolder;
    }

    /**
     * Reopening a chart that refreshAll withdrew (its overlays released, its studies' subscriptions closed, while
     * ready): the main series takes its data interest at the limit if it has none, and the chart is reopened whenever
     * it has its layout, whose interest refreshAll leaves registered.
     */
    public boolean updateLimit(int limit) throws MarketDataException {
        return loadSeries(limit) | isReady();
    }

    /**
     * Ready once the main series has its chart layout.
     */
    public boolean isReady() {
        return this.getChartData() != null;
    }
}
