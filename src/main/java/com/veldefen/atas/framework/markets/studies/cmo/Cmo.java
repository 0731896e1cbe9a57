package com.veldefen.atas.framework.markets.studies.cmo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Study data for the CMO. Instances are shared through INSTANCES_CACHE, keyed by their
 * CmoSettings, so callers obtain them with getInstance and never construct them directly.
 */
public class Cmo extends StudyData {
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            // The cast means this cache only accepts CmoSettings; any other settings type fails
            // here with a ClassCastException.
            return buildStudyData((CmoSettings) settings);
        }

        public Cmo buildStudyData(final CmoSettings settings) {
            return new Cmo(settings);
        }
    };

    public static final Cmo getInstance(final CmoSettings settings) {
        return (Cmo) INSTANCES_CACHE.get(settings);
    }

    /**
     * The main series of double values for the very study.
     */
    private final Duplicable main;
    private final Duplicable tempUp;
    private final Duplicable tempDown;

    /**
     * Non-public constructor to allow construction via Factory method: {@link #getInstance(CmoSettings)}
     */
    private Cmo(final CmoSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // Only main has a series property, so only main is published in outputSeriesByCode. tempUp
        // and tempDown are scratch series that hold the per-step moves.
        main = quoteSource.getQuote(this, CmoProperty.getInstance().getOutputSeriesProperty(CmoProperty.OUTPUT_SERIES_MAIN));
        tempUp = quoteSource.getQuote(this, null);
        tempDown = quoteSource.getQuote(this, null);
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    /**
     * Clear the data in this study.
     */
    @Override
    public void clearData() {
        // Only main is cleared here. The scratch series are reset by the full compute that
        // rebuildData runs.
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
        return ((CmoSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isValid();
    }

    @Override
    public void rebuildData() {
        // The full compute clears main, tempUp and tempDown and replays every close from the
        // oldest pair to the newest.
        StudyAlgorithm.CMO.compute(((CmoSettings) getSettings()).getSourceCloses(),
                ((CmoSettings) getSettings()).getPeriod(),
                tempUp,
                tempDown,
                main);
    }

    @Override
    public void release() {
        // This removes the shared instance from the cache, so the next getInstance call with equal
        // settings builds a new one.
        INSTANCES_CACHE.remove((CmoSettings) getSettings());
    }

    @Override
    public void updateData(final boolean isNewUpdate) {
        // The incremental path only looks at index 0 and 1 of the closes. It relies on the earlier
        // moves already being in tempUp and tempDown from a previous rebuild or update.
        StudyAlgorithm.CMO.compute(((CmoSettings) getSettings()).getSourceCloses(),
                ((CmoSettings) getSettings()).getPeriod(),
                tempUp,
                tempDown,
                main,
                0,
                isNewUpdate);
    }
}
