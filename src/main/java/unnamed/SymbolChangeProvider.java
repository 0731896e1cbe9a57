package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.List;

/**
 * Resolver that moves a study from one chart feed to another (SeriesEncoder.updateSymbol, when the
 * chart type changes): an input taken from the old feed is replaced by the series at the same
 * place in the new feed (opens, highs, lows, closes, volumes); inputs computed by other studies
 * are rebuilt on top of it.
 */
public class SymbolChangeProvider extends StudyResolver {
    public final SeriesMatcher oldFeed;
    public final SeriesMatcher newFeed;

    public SymbolChangeProvider(MarketDataManager marketDataManager, ChartData chartData, SeriesMatcher oldFeed, SeriesMatcher newFeed) {
        super(marketDataManager, chartData);
        this.oldFeed = oldFeed;
        this.newFeed = newFeed;
    }

    /**
     * A series of the old feed is taken as it is and then swapped by deriveSeries; any other input
     * gives null, so its source study is resolved first.
     */
    @Override
    public DoubleSeries loadSeries(String id, ChartData position, DoubleSeries series) {
        return oldFeed.getSeries(series.getDataSeries());
    }

    @Override
    public DoubleSeries deriveSeries(DoubleSeries series) {
        List oldSeries = oldFeed.getSeriesList();
        List newSeries = newFeed.getSeriesList();
        for (int i = 0; i < oldSeries.size() && i < newSeries.size(); i++) {
            DoubleSeries candidate = (DoubleSeries) oldSeries.get(i);
            if (candidate != null && oldFeed.matches(series.getDataSeries(), candidate.getDataSeries())) {
                return (DoubleSeries) newSeries.get(i);
            }
        }
        return series;
    }

    public InterestSubscription createSubscription(StudyData study, StudyListener listener) throws MarketDataException {
        return calculate(this.market, study, listener);
    }
}
