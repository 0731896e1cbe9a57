/*
 * In runInBackground it builds a subscription for the market's series, may swap in a market
 * derived from an overlay, wraps the subscription in a ConditionNode, and copies custom values
 * from any existing study with the same code into the node's extras. onStudyReady receives the
 * result with the start and end indexes given at construction, only when no exception occurred;
 * cancellation takes the same completion path.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class StudyConversionTask extends AbstractAsyncTask {
    public final MarketDataManager study;
    public final AlertSourceMap dataSource;
    public final StudyListener settings;
    public final StudyData market;
    /**
     * Starts each run as market and is replaced only when the overlay path yields a market.
     */
    public StudyData resultMarket;

    public ChartStudies chartProvider;

    /**
     * Not used in the conversion; handed to onStudyReady unchanged, possibly null.
     */
    public final Integer startIndex;
    public final Integer endIndex;

    public final ChartData chartRequest;
    public final Sized request;
    public final MarketDataManager overlay;
    public final ChartLayout studyFilter;

    public StudyConversionTask(MarketDataManager study, ChartData chartRequest, Sized request,
                               StudyData market, StudyListener settings, ChartStudies chartProvider, AlertSourceMap dataSource,
                               Integer startIndex, ChartLayout studyFilter, MarketDataManager overlay, Integer endIndex)
    {
        this.study = study;
        this.market = market;
        this.dataSource = dataSource;
        this.chartProvider = chartProvider;
        this.settings = settings;
        this.request = request;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.chartRequest = chartRequest;

        this.overlay = overlay;
        this.studyFilter = studyFilter;
    }

    @Override
    public final String getLogTag()
    {
        return "Exception while converting the dummy interest study.";
    }

    @Override
    public final ConditionNode runInBackground(Startable request) throws MarketDataException
    {
        ParentAwareSeriesProvider converter = new ParentAwareSeriesProvider(study, chartRequest);

        InterestSubscription src = converter.getSeries(market, settings);

        resultMarket = market;

        // The overlay market is taken only when both overlay and studyFilter are set and the
        // filter's OHLC data is not already an OhlcvSeriesCollection.
        if(overlay!=null && studyFilter!=null) {
            final ChartData scale = market.getChartData();
            final SeriesMatcher source = studyFilter.createOhlcData(scale);

            if(!(source instanceof OhlcvSeriesCollection)) {
                final OhlcvSeriesCollection series = ChartStudies.collectOhlcvSeries(scale);
                final SymbolChangeProvider provider = new SymbolChangeProvider(overlay, scale, series, source);

                final InterestSubscription studySource = provider.createSubscription(market,null);

                // The subscription is closed whether or not getMarket throws, and a failure while
                // closing is swallowed.
                try {
                    resultMarket = studySource.getMarket();
                } finally {
                    try{ studySource.close(); } catch(Exception e){ }
                }
            }
        }

        ConditionNode cn = new ConditionNode(this.request.size(),dataSource, src);
        // Values are keyed by each ValueEntry's name, not the original map key; with no matching
        // study the extras map stays empty.
        StudySeriesManager ss = chartProvider.findStudyByCode(cn.getCode());
        Map customValues = (ss != null ? ss.getCustomValues():null);

        HashMap convertedValues = new HashMap<>();
        if(customValues!=null) {
            for(Map.Entry entry: (Set<Map.Entry>) customValues.entrySet()) {
                ValueEntry e = (ValueEntry) entry.getValue();

                Object key = e.getName();
                Object value = e.getValue();

                convertedValues.put(key, value);
            }
        }
        cn.setExtras(convertedValues);
        return cn;
    }

    @Override
    public void onCancelled( Exception ex, Object result )
    {
        onComplete( ex, ( ConditionNode ) result );
    }

    public final void onComplete( Exception ex, ConditionNode s )
    {
        // A failed run never reaches onStudyReady, and nothing here reports the exception.
        if ( ex == null )
        {
            onStudyReady( resultMarket, s, startIndex, endIndex );
        }
    }

    public abstract void onStudyReady( StudyData result, ConditionNode s, Integer startIndex, Integer endIndex );
}
