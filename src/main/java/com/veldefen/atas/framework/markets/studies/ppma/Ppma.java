/*
 * Holds the PPMA output series for one PpmaSettings and fills it from that settings' closes, highs
 * and lows. Instances are shared through a StudyDataCache: getInstance asks the cache, whose
 * buildStudyData hook creates a Ppma with no parent, and release evicts it. rebuildData recomputes
 * the whole series, while updateData computes just the value at shift 0.
 */
package com.veldefen.atas.framework.markets.studies.ppma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ppma extends StudyData {

    /**
     * The generic hook casts its StudyDataSettings to PpmaSettings, so settings of another study
     * reaching this cache throw ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((PpmaSettings) settings);
        }

        public Ppma buildStudyData(final PpmaSettings settings) {
            return new Ppma(settings, null);
        }

    };

    private final Duplicable main;

    public Ppma(final PpmaSettings settings, final Ppma parentDataSource) {
        super(settings);
        // The output series is obtained from the chart's quote source for this study and its main
        // output property, then registered under its own code so lookups by output code find it.
        this.main = settings.getChartData().getQuoteSource().getQuote(this, PpmaProperty.getInstance().getOutputSeriesProperty(PpmaProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public static final Ppma getInstance(final PpmaSettings settings) {
        return (Ppma) INSTANCES_CACHE.get(settings);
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
        // Time stamps are not stored here; they are read from the settings' parent study on every
        // call.
        return ((PpmaSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        final PpmaSettings settings = (PpmaSettings) getSettings();
        StudyAlgorithm.PPMA.compute(settings.getSourceCloses(), settings.getSourceHighs(), settings.getSourceLows(), settings.getPeriod(), this.main);
    }

    @Override
    public void release() {
        // Only evicts this instance from the shared cache; the main series is not cleared here.
        INSTANCES_CACHE.remove((PpmaSettings) getSettings());
    }

    @Override
    public void updateData(final boolean isRealtimeUpdate) {
        final PpmaSettings settings = (PpmaSettings) getSettings();
        StudyAlgorithm.PPMA.compute(settings.getSourceCloses(), settings.getSourceHighs(), settings.getSourceLows(), settings.getPeriod(), this.main, 0, isRealtimeUpdate);
    }
}
