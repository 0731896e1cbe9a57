/*
 * Holds the true strength index study for one settings object: the tsi, signal and diff output
 * series plus six scratch series that carry the algorithm's intermediate stages between calls. All
 * nine come from the chart's quote source, but only the three outputs get a series property and
 * are registered by code. rebuildData hands every series to the TSI algorithm to recompute from
 * scratch, updateData asks it for position 0 only, and the static cache builds one instance per
 * settings through the private constructor, with release removing it.
 */
package com.veldefen.atas.framework.markets.studies.tsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Tsi extends StudyData {

    /**
     * The TSI line: 100 times the double-smoothed momentum over the double-smoothed absolute
     * momentum.
     */
    final private Duplicable tsi;
    final private Duplicable signal;
    final private Duplicable diff;

    /**
     * Scratch series are requested with a null property and never registered, so they stay
     * internal; they must survive between updateData calls because each update adds one value to
     * them and the next stage reads from them.
     */
    final private Duplicable tempMom;
    final private Duplicable tempAbsMom;
    final private Duplicable tempMaeFirst;
    final private Duplicable tempMaeSecond;
    final private Duplicable tempMaeThird;
    final private Duplicable tempMaeFourth;

    private Tsi(TsiSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        this.tsi = quoteSource.getQuote(this, TsiProperty.getInstance().getOutputSeriesProperty(TsiProperty.OUTPUT_SERIES_TSI));
        this.signal = quoteSource.getQuote(this, TsiProperty.getInstance().getOutputSeriesProperty(TsiProperty.OUTPUT_SERIES_SIGNAL));
        this.diff = quoteSource.getQuote(this, TsiProperty.getInstance().getOutputSeriesProperty(TsiProperty.OUTPUT_SERIES_DIFF));

        this.tempMom = quoteSource.getQuote(this, null);
        this.tempAbsMom = quoteSource.getQuote(this, null);
        this.tempMaeFirst = quoteSource.getQuote(this, null);
        this.tempMaeSecond = quoteSource.getQuote(this, null);
        this.tempMaeThird = quoteSource.getQuote(this, null);
        this.tempMaeFourth = quoteSource.getQuote(this, null);

        outputSeriesByCode.put(tsi.getDataSeries().getCode(), tsi);
        outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);
        outputSeriesByCode.put(diff.getDataSeries().getCode(), diff);
    }

    @Override
    public void clearData() {
        // Scratch series are cleared with the outputs so a later update does not build on
        // intermediate values from before the clear.
        tsi.clear();
        signal.clear();
        diff.clear();

        tempMom.clear();
        tempAbsMom.clear();
        tempMaeFirst.clear();
        tempMaeSecond.clear();
        tempMaeThird.clear();
        tempMaeFourth.clear();
    }

    public DoubleSeries getDiff() {
        return this.diff;
    }

    public DoubleSeries getSignal() {
        return this.signal;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // No time stamps are kept here; each call reads them from the parent study held in the
        // settings.
        return ((TsiSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public DoubleSeries getTsi() {
        return this.tsi;
    }

    public boolean isEmpty() {
        return tsi.isEmpty();
    }

    @Override
    public void rebuildData() {
        final TsiSettings settings = (TsiSettings) getSettings();

        StudyAlgorithm.TSI.compute(settings.getSourceCloses(),
                                    settings.getShortPeriod(), settings.getLongPeriod(),
                                    settings.getSignalPeriod(), settings.getMomPeriod(),
                                    tempMom, tempAbsMom, tempMaeFirst, tempMaeSecond, tempMaeThird, tempMaeFourth,
                                    tsi, signal, diff);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((TsiSettings) getSettings());
    }

    @Override
    public void updateData(boolean historyChanged) {
        final TsiSettings settings = (TsiSettings) getSettings();

        // Passes the same nine series as rebuildData, followed by position 0 and historyChanged,
        // so a single step is computed.
        StudyAlgorithm.TSI.compute(settings.getSourceCloses(),
                                   settings.getShortPeriod(), settings.getLongPeriod(),
                                   settings.getSignalPeriod(), settings.getMomPeriod(),
                                   tempMom, tempAbsMom, tempMaeFirst, tempMaeSecond, tempMaeThird, tempMaeFourth,
                                   tsi, signal, diff,
                                   0,
                                   historyChanged);
    }

    public static final Tsi getInstance(TsiSettings settings) {
        return (Tsi)INSTANCES_CACHE.get(settings);
    }

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((TsiSettings) settings);
        }

        public Tsi buildStudyData(TsiSettings settings) {
            return new Tsi(settings);
        }

    };

}
