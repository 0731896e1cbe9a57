/*
 * Keeps the single output series of an average true range study in step with its settings.
 * Instances come from a cache keyed by AtrSettings. The constructor gets the main series from the
 * chart's quote source and registers it by code. rebuildData recomputes every point through
 * StudyAlgorithm.ATR, updateData recomputes only the window at index 0, and release drops the
 * instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.atr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * Data class for Average True Range study.
 * 
 * @see AtrAlgo
 * @see AtrProperty
 */
public class Atr extends StudyData {

    /**
     * Cache of study data instances, built on demand from the settings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        // Narrows generic settings to AtrSettings, so settings of another study fail here with a
        // ClassCastException.
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return this.buildStudyData((AtrSettings) settings);
        }

        public Atr buildStudyData(AtrSettings settings) {
            return new Atr(settings, null);
        }
    };

    private final Duplicable main;

    public Atr(AtrSettings settings, Atr data) {
        this(settings);
    }

    private Atr(AtrSettings settings) {
        super(settings);

        QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        this.main = quoteSource.getQuote(this, AtrProperty.getInstance().getOutputSeriesProperty(AtrProperty.OUTPUT_SERIES_MAIN));

        // Registering the main series under its series code makes it reachable through the shared
        // outputSeriesByCode lookup of StudyData.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public static final Atr getInstance(AtrSettings settings) {
        // Returns the cached instance for these settings, or builds one on demand through
        // buildStudyData.
        return (Atr) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        this.main.clear();
    }

    public final DoubleSeries getMain() {
        return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        AtrSettings settings = (AtrSettings) this.getSettings();
        // Time stamps come from the parent study, so ATR values share the time axis of the series
        // they are computed from.
        return settings.getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.ATR.compute(((AtrSettings) this.getSettings()).getSourceCloses(),
            ((AtrSettings) this.getSettings()).getSourceHighs(),
            ((AtrSettings) this.getSettings()).getSourceLows(), ((AtrSettings) this.getSettings()).getPeriod(), main);
    }

    @Override
    public void release() {
        // Once removed, the next getInstance with the same settings builds a fresh instance.
        INSTANCES_CACHE.remove((AtrSettings) this.getSettings());
    }

    @Override
    public void updateData(boolean update) {
        // Index 0 and the update flag are forwarded; the flag chooses append over add for the
        // single new value.
        StudyAlgorithm.ATR.compute(((AtrSettings) this.getSettings()).getSourceCloses(),
            ((AtrSettings) this.getSettings()).getSourceHighs(),
            ((AtrSettings) this.getSettings()).getSourceLows(), ((AtrSettings) this.getSettings()).getPeriod(), main, 0, update);
    }

}
