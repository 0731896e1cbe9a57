/*
 * Study resolver that passes input series through unchanged. It loads an output series from chart
 * data only for markets that have no parent study. getStudySettings and getSeries forward to the
 * inherited resolve and calculate methods, using the resolver's market.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

public class ParentAwareSeriesProvider extends StudyResolver {
    public ParentAwareSeriesProvider(MarketDataManager marketDataManager, ChartData chartData) {
        super(marketDataManager, chartData);
    }

    @Override
    public DoubleSeries deriveSeries(DoubleSeries doubleSeries) {
        return doubleSeries;
    }

    @Override
    public DoubleSeries loadSeries(String str, ChartData chartData, DoubleSeries doubleSeries) {
        // For a market with a parent study, this returns null without reading chartData, so
        // callers must handle null; getMarket and getSettings must not return null.
        if (doubleSeries.getMarket().getSettings().getParentStudy() == null) {
            return chartData.getOutputSeries(str);
        }
        return null;
    }

    public StudyDataSettings getStudySettings(StudyData marketDataSeries) throws MarketDataException {
        return resolveStudySettings(this.market, marketDataSeries);
    }

    public InterestSubscription getSeries(StudyData marketDataSeries, StudyListener listener) throws MarketDataException {
        return calculate(this.market, marketDataSeries, listener);
    }
}
