/*
 * Holds the output series of one study that combines highs, lows, closes and volumes, and keeps it
 * current. getInstance asks a static StudyDataCache for the instance matching the settings; the
 * cache builds instances through the anonymous subclass below, and release removes this instance's
 * settings from it. The constructor takes an output series and three working series from the
 * chart's quote source. rebuildData recomputes from scratch through the study algorithm, and
 * updateData computes only index 0. Both smoothing factors are fixed once, at construction.
 */
package com.veldefen.atas.framework.markets.studies.co;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Co extends StudyData {

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        // The cache calls this generic hook; the cast means settings of any other type fail with a
        // ClassCastException.
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((CoSettings) settings);
        }

        public Co buildStudyData(final CoSettings settings) {
            return new Co(settings);
        }
    };

    public static final Co getInstance(final CoSettings settings) {
        return (Co) INSTANCES_CACHE.get(settings);
    }

    /**
     * The main series of double values for the very study.
     */
    private final Duplicable main;
    /**
     * Working series passed to the algorithm in the A/D, long EMA and short EMA slots; they are
     * created with a null series property and are never put in outputSeriesByCode, so only main is
     * published.
     */
    private final Duplicable tempAcd;
    private final Duplicable tempMae10;
    private final Duplicable tempMae3;
    /**
     * EMA smoothing factors of the form 2 / (period + 1); the default long period 10 gives 2/11 ≈
     * 0.182, and the default short period 3 gives 2/4 = 0.5.
     */
    private final double shortSmoothFactor;
    private final double longSmoothFactor;

    /**
     * Non-public constructor to allow construction via Factory method: {@link #getInstance(CoSettings)}
     */
    private Co(final CoSettings settings) {
        super(settings);
        QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        main = quoteSource.getQuote(this, CoProperty.getInstance().getOutputSeriesProperty(CoProperty.OUTPUT_SERIES_MAIN));
        tempAcd = quoteSource.getQuote(this, null);
        tempMae10 = quoteSource.getQuote(this, null);
        tempMae3 = quoteSource.getQuote(this, null);
        // Only main is registered under its series code, so it is the one output other code can
        // find for this study.
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
        // The 2d literal keeps the division in floating point; an integer 2 would give 0 for every
        // period above 1.
        this.longSmoothFactor = 2d / (settings.getLongPeriod() + 1);
        this.shortSmoothFactor = 2d / (settings.getShortPeriod() + 1);
    }

    /**
     * Clear the data in this study.
     */
    @Override
    public void clearData() {
        this.main.clear();
    }

    /**
     * Retrieves the main output series for this study.
     *
     * @return The main output series for this study.
     */
    public final DoubleSeries getMain() {
        return this.main;
    }

    /**
     * The time stamps of this study. The study has the same time stamps as its parent study.
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        return ((CoSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isValid();
    }

    @Override
    public void rebuildData() {
        // Full rebuild: the algorithm first clears all four series, then walks fromIndex from the
        // oldest computable index down to 0, appending a result at each step.
        StudyAlgorithm.CO.compute(((CoSettings) getSettings()).getSourceCloses(),
                ((CoSettings) getSettings()).getSourceHighs(),
                ((CoSettings) getSettings()).getSourceLows(),
                ((CoSettings) getSettings()).getSourceVolumes(),
                ((CoSettings) getSettings()).getLongPeriod(),
                longSmoothFactor,
                ((CoSettings) getSettings()).getShortPeriod(),
                shortSmoothFactor,
                tempAcd,
                tempMae10,
                tempMae3,
                main);
    }

    @Override
    public void release() {
        // Removes the entry for these settings from the shared cache.
        INSTANCES_CACHE.remove((CoSettings) getSettings());
    }

    @Override
    public void updateData(final boolean isNewUpdate) {
        // Runs a single step at fromIndex 0, the last index the rebuild walk visits; with
        // isNewUpdate true each series is appended to, and with false the values go to add instead
        // of append.
        StudyAlgorithm.CO.compute( ((CoSettings)getSettings()).getSourceCloses(),
                ((CoSettings)getSettings()).getSourceHighs(),
                ((CoSettings)getSettings()).getSourceLows(),
                ((CoSettings) getSettings()).getSourceVolumes(),
                ((CoSettings) getSettings()).getLongPeriod(),
                longSmoothFactor,
                ((CoSettings) getSettings()).getShortPeriod(),
                shortSmoothFactor,
                tempAcd,
                tempMae10,
                tempMae3,
                main,
                0,
                isNewUpdate);

    }

}
