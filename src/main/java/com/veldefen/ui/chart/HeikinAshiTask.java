/*
 * Converts the chart to a Heikin Ashi series on a background thread. It snapshots the current OHLC
 * data, closes the current chart's subscription, rebuilds the series with a Heikin Ashi study, and
 * passes the before and after data to the news source's updateSymbol. The completion hook
 * onFailure handles both outcomes: with an exception it reports only the error; otherwise it
 * notifies a TradingChartView pipeline and reports the new chart's icon. Cancellation takes the
 * same path.
 */
package com.veldefen.ui.chart;

import com.veldefen.utils.AbstractAsyncTask;

import unnamed.ChartLayout;
import unnamed.ChartSeriesBase;
import unnamed.ChartStudies;
import unnamed.HeikinAshiStudy;
import unnamed.SeriesMatcher;
import unnamed.SessionProvider;
import unnamed.Startable;
import unnamed.StudyListener;
import unnamed.TradingChartView;
import unnamed.ChartStateRegistry;
import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;

public class HeikinAshiTask extends AbstractAsyncTask {

    public final ChartSeriesBase chartProvider;
    public final SessionProvider dataPipeline;
    public final ChartHost.ChartResultCallback resultCallback;
    public ChartLayout convertedSeries;

    public HeikinAshiTask(ChartSeriesBase chartProvider, SessionProvider dataPipeline, ChartHost.ChartResultCallback resultCallback) {
        this.chartProvider = chartProvider;
        this.dataPipeline = dataPipeline;
        this.resultCallback = resultCallback;
    }

    @Override
    public final String getLogTag() {
        return "Exception while converting the chart to Heikin Ashi.";
    }

    @Override
    public final ChartLayout runInBackground(Startable quoteHandler) throws com.veldefen.atas.framework.markets.exceptions.MarketDataException {
        ChartData chartData = chartProvider.getDataSet();
        ChartLayout currentChart = chartProvider.getChartData();
        // Snapshot of the old chart's OHLC data, taken before its subscription is closed and the
        // series is rebuilt.
        SeriesMatcher fromStudy = currentChart.createOhlcData(chartData);

        currentChart.closeSubscription();

        ChartStudies quoteDependency = dataPipeline.getQuoteSource();
        StudyListener chartListener = dataPipeline.getChartSource();
        HeikinAshiStudy heikinAshiStudy = quoteDependency.configureHeikinAshiStudy();
        // The requested bar count is capped by the registry limit; for example, 500 requested with
        // a limit of 300 builds 300 bars.
        int targetBarCount = Math.min(chartProvider.getBarCountValue(), ChartStateRegistry.getInstance().getLimit());

        // A window data handler gets the interest-series builder and any other data set gets the
        // plain one, both with the same listener, count and study.
        if (chartProvider.getDataSet() instanceof ChartWindowDataHandler) {
            chartProvider.buildInterestSeries(chartListener, targetBarCount, heikinAshiStudy, null);
        } else {
            chartProvider.buildSeries(chartListener, targetBarCount, heikinAshiStudy, null);
        }

        // Re-read after the build, so this is the new Heikin Ashi chart rather than currentChart.
        convertedSeries = chartProvider.getChartData();
        ChartData convertedData = chartProvider.getDataSet();
        SeriesMatcher toStudy = convertedSeries.createOhlcData(convertedData);

        dataPipeline.getNewsSource().updateSymbol(quoteHandler, fromStudy, toStudy);
        // The result travels in the convertedSeries field rather than the return value, and
        // onFailure reads the field.
        return null;
    }

    @Override
    public final void onFailure(Exception exception, Object result) {
        if (exception != null) {
            resultCallback.onResult(exception, null);
        } else {
            if (dataPipeline instanceof TradingChartView) {
                ((TradingChartView) dataPipeline).notifyChartChanged();
            }
            // The exception is null on this branch, so the callback gets no error and the icon of
            // the converted chart.
            resultCallback.onResult(exception, convertedSeries.getIconResource());
        }
    }

    @Override
    public void onCancelled(Exception exception, Object result) {
        onFailure(exception, result);
    }
}
