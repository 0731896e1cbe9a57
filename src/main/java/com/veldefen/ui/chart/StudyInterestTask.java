/*
 * Background task that moves study interests from one series to another. It closes the current
 * series' subscription and then hands both matchers to the converter's updateSymbol. Whether the
 * task succeeds, fails or is cancelled, onFailure reports the exception, possibly null, with the
 * target series' icon.
 */
package com.veldefen.ui.chart;

import com.veldefen.utils.AbstractAsyncTask;

import unnamed.ChartLayout;
import unnamed.SeriesEncoder;
import unnamed.SeriesMatcher;
import unnamed.Startable;

public class StudyInterestTask extends AbstractAsyncTask {

    public final ChartLayout currentSeries;
    public final ChartLayout targetSeries;
    public final SeriesEncoder converter;
    public final SeriesMatcher fromStudy;
    public final SeriesMatcher toStudy;
    public final ChartHost.ChartResultCallback resultCallback;

    public StudyInterestTask(ChartLayout currentSeries, ChartLayout targetSeries, SeriesEncoder converter, SeriesMatcher fromStudy, SeriesMatcher toStudy, ChartHost.ChartResultCallback resultCallback) {
        this.currentSeries = currentSeries;
        this.targetSeries = targetSeries;
        this.converter = converter;
        this.fromStudy = fromStudy;
        this.toStudy = toStudy;
        this.resultCallback = resultCallback;
    }

    @Override
    public final String getLogTag() {
        return "Exception while converting the study interests.";
    }

    @Override
    public final Void runInBackground(Startable quoteHandler) throws com.veldefen.atas.framework.markets.exceptions.MarketDataException {
        // The subscription is closed before updateSymbol runs, the same order HeikinAshiTask uses.
        currentSeries.closeSubscription();
        converter.updateSymbol(quoteHandler, fromStudy, toStudy);
        return null;
    }

    @Override
    public final void onFailure(Exception exception, Object result) {
        // The target icon is sent even when an exception is present, so receivers must check the
        // exception first, as ChartHostAdapter does.
        resultCallback.onResult(exception, targetSeries.getIconResource());
    }

    @Override
    public void onCancelled(Exception exception, Object result) {
        onFailure(exception, result);
    }
}
