/*
 * Holds and fills the stochastic RSI output series for one settings object. Instances come only
 * from a shared cache keyed by settings. The constructor requests three working series for RSI
 * gain, loss and value, plus the K and D outputs, from the chart's quote source, and it
 * precomputes the EMA smoothing factor. rebuildData recomputes all series from the source closes,
 * updateData computes one step at index 0, and release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.stochrsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class StochRsi extends StudyData {

    /**
     * Working series passed to the RSI step; they are held for the study's lifetime and cleared
     * together with the outputs.
     */
    private final Duplicable tempRsiGain;
    private final Duplicable tempRsiLoss;
    private final Duplicable tempRsi;
    private final Duplicable targetK;
    private final Duplicable targetD;
    /**
     * The EMA weight 2 / (maPeriod + 1), fixed at construction.
     */
    private final double smoothFactor;

    //*****************************   STATIC CODE   ************************************************

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((StochRsiSettings) settings);
        }

        public StochRsi buildStudyData(final StochRsiSettings settings) {
            return new StochRsi(settings);
        }

    };

    public static final StochRsi getInstance(final StochRsiSettings settings) {
        return (StochRsi) INSTANCES_CACHE.get(settings);
    }

    //*****************************   CLASS CODE   *************************************************
    private StochRsi(final StochRsiSettings settings) {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        // Requested without a series property and kept out of outputSeriesByCode, so only K and D
        // are outputs.
        tempRsiGain = quoteSource.getQuote(this, null);
        tempRsiLoss = quoteSource.getQuote(this, null);
        tempRsi = quoteSource.getQuote(this, null);

        targetK = quoteSource.getQuote(this, StochRsiProperty.getInstance().getOutputSeriesProperty(StochRsiProperty.OUTPUT_SERIES_TARGET_K));
        targetD = quoteSource.getQuote(this, StochRsiProperty.getInstance().getOutputSeriesProperty(StochRsiProperty.OUTPUT_SERIES_TARGET_D));

        outputSeriesByCode.put(targetK.getDataSeries().getCode(), targetK);
        outputSeriesByCode.put(targetD.getDataSeries().getCode(), targetD);

        // The 2.0 keeps the division in floating point; maPeriod 3 gives 0.5, and maPeriod 1 gives
        // 1.0.
        smoothFactor = 2.0 / (settings.getMaPeriod() + 1);

    }

    @Override
    public void clearData() {
        targetK.clear();
        targetD.clear();

        // The working series are cleared as well, so the next computation starts from empty RSI
        // data.
        tempRsi.clear();
        tempRsiGain.clear();
        tempRsiLoss.clear();
    }

    public final DoubleSeries getTargetD() {
        return targetD;
    }

    public final DoubleSeries getTargetK() {
        return targetK;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study named in the settings.
        return ((StochRsiSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return targetK.isValid();
    }

    @Override
    public void rebuildData() {
        // Full rebuild: the algorithm clears all five series and then refills them.
        StudyAlgorithm.SRSI.compute(
                ((StochRsiSettings) getSettings()).getSourceCloses(),
                ((StochRsiSettings) getSettings()).getPeriod(),
                smoothFactor,
                ((StochRsiSettings) getSettings()).getMaPeriod(),
                tempRsiGain,
                tempRsiLoss,
                tempRsi,
                targetK,
                targetD);
    }

    @Override
    public void release() {
        // Removes this instance's settings entry from the shared cache.
        INSTANCES_CACHE.remove((StochRsiSettings) getSettings());
    }

    @Override
    public void updateData(boolean timeSeriesChanged) {
        // Incremental step at source index 0; timeSeriesChanged selects the append path that the
        // rebuild uses, and otherwise add is used.
        StudyAlgorithm.SRSI.compute(
                ((StochRsiSettings) getSettings()).getSourceCloses(),
                ((StochRsiSettings) getSettings()).getPeriod(),
                smoothFactor,
                ((StochRsiSettings) getSettings()).getMaPeriod(),
                tempRsiGain,
                tempRsiLoss,
                tempRsi,
                targetK,
                targetD,
                0,
                timeSeriesChanged);
    }

}
