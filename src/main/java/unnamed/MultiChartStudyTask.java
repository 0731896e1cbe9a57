/*
 * Background task that adds a study to several charts and then builds market data for it. Each
 * chart in the list gets the study's series with its own clone of the context. Next, a
 * subscription is created from a dummy data set, using one of two providers depending on the chart
 * layout type. It is closed, and its market is returned. applyResult, called on cancellation,
 * passes the result to the consumer only when no exception occurred.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;
import java.util.List;

public class MultiChartStudyTask extends AbstractAsyncTask {
    /**
     * Every element must be a TradingChartView, or runInBackground throws ClassCastException.
     */
    public final List studies;
    public final IndicatorCollection consumer;
    public final StudyData market;
    public final HashMap parameters;
    public final AlertSourceMap context;
    public final ChartLayout barBuilder;
    public final ChartStudies helper;

    public MultiChartStudyTask(List list, IndicatorCollection chartWindowFragment, StudyData studyData, HashMap parameterMap, AlertSourceMap chartDataSet, ChartLayout dataSource, ChartStudies chartStudies) {
        this.studies=list;
        this.consumer=chartWindowFragment;
        this.market=studyData;
        this.parameters=parameterMap;
        this.context=chartDataSet;
        this.barBuilder=dataSource;
        this.helper=chartStudies;
    }

    @Override
    public final String getLogTag() {
        return "Exception while add the study data on multichart.";
    }

    @Override
    public void onCancelled(Exception exc, Object result) {
        applyResult(exc, (StudyData) result);
    }

    @Override
    public StudyData runInBackground(Startable startable) throws MarketDataException {
        // Each chart gets context.clone() rather than the shared field, so charts do not share one
        // context object.
        for (int i = 0; i < this.studies.size(); i++) {
            SeriesEncoder chartDataSet = ((TradingChartView) this.studies.get(i)).getNewsSource();
            chartDataSet.addSeriesFromStudy(this.market, this.context.clone(), this.parameters, null);
        }
        MarketDataManager marketDataSource = this.helper.getMarketDataLoader();
        ChartData createDummyMarketData = this.helper.createDummyMarketData();
        // An OhlcChartRenderer layout reads series through ParentAwareSeriesProvider. Any other
        // layout uses SymbolChangeProvider, fed with the dummy data's OHLCV series and the
        // layout's own OHLC data.
        InterestSubscription marketWrapper = this.barBuilder instanceof OhlcChartRenderer ? new ParentAwareSeriesProvider(marketDataSource, createDummyMarketData).getSeries(this.market, null) : new SymbolChangeProvider(marketDataSource, createDummyMarketData, ChartStudies.collectOhlcvSeries(createDummyMarketData), this.barBuilder.createOhlcData(createDummyMarketData)).createSubscription(this.market, null);
        try {
            // keeps the catch clause valid for the compiler
            if (false) {
                throw (MarketDataException) null;
            }
            // A MarketDataException from close is ignored, so the market is still returned
            // afterwards.
            marketWrapper.close();
        } catch (MarketDataException unused) {
        }
        return marketWrapper.getMarket();
    }

    /**
     * Any non-null exception leaves the consumer untouched. Otherwise the result is added with the
     * parameters and a fresh context clone.
     */
    public final void applyResult(Exception exc, StudyData studyData) {
        if (exc == null) {
            this.consumer.addOrUpdate(studyData, this.parameters, this.context.clone());
        }
    }
}
