package com.veldefen.atas.framework.markets.studies.rrc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rrc extends StudyData {

    /**
     * One study instance per settings object is kept in this static cache. getInstance returns the
     * shared instance and release removes it.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override public StudyData buildStudyData(final StudyDataSettings getStudySettings) {
            // The cast assumes this cache is only ever given RrcSettings; any other type throws
            // ClassCastException.
            return buildStudyData((RrcSettings)getStudySettings);
        }
        public Rrc buildStudyData(final RrcSettings getStudySettings) {
            return new Rrc(getStudySettings);
        }
    };

    public static final Rrc getInstance(final RrcSettings getStudySettings) {
        return (Rrc)INSTANCES_CACHE.get(getStudySettings);
    }

    private final Duplicable targetA;
    private final Duplicable targetB;
    private final Duplicable targetC;

    private Rrc(final RrcSettings getStudySettings) {
        super(getStudySettings);
        final QuoteSource quoteSource = getStudySettings.getChartData().getQuoteSource();
        // All three outputs come from the same quote source and are registered under their series
        // codes, in the order A, B, C.
        this.targetA = quoteSource.getQuote(this, RrcProperty.getInstance().getOutputSeriesProperty(RrcProperty.OUTPUT_SERIES_TARGET_A));
        this.targetB = quoteSource.getQuote(this, RrcProperty.getInstance().getOutputSeriesProperty(RrcProperty.OUTPUT_SERIES_TARGET_B));
        this.targetC = quoteSource.getQuote(this, RrcProperty.getInstance().getOutputSeriesProperty(RrcProperty.OUTPUT_SERIES_TARGET_C));
        outputSeriesByCode.put(targetA.getDataSeries().getCode(), targetA);
        outputSeriesByCode.put(targetB.getDataSeries().getCode(), targetB);
        outputSeriesByCode.put(targetC.getDataSeries().getCode(), targetC);
    }

    /**
     * Clears the study data.
     */
    @Override public void clearData() {
        targetA.clear();
        targetB.clear();
        targetC.clear();
    }

    public DoubleSeries getTargetA() {
        return targetA;
    }

    public DoubleSeries getTargetB() {
        return targetB;
    }

    public DoubleSeries getTargetC() {
        return targetC;
    }

    /**
     * Retrieves the whole timeStamps series.
     *
     * @return Read-only series of time stamps.
     */
    @Override public final DoubleSeries getTimeStamps() {
        return ((RrcSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    /**
     * Checks whether the study data contains no elements.
     *
     * @return true if the study data does not contain elements.
     */
    public boolean isEmpty() {
        // Only targetA is checked. The algorithm always appends to all three series together, so
        // they have the same length.
        return targetA.isEmpty();
    }

    /**
     * Rebuild all the computed series to fresh data.
     */
    @Override public void rebuildData() {
        StudyAlgorithm.RRC.compute(((RrcSettings)getSettings()).getSourceCloses(), ((RrcSettings)getSettings()).getPeriod(), targetA, targetB, targetC);
    }

    /**
     * Unregisters this instance from the static cache.
     */
    @Override public void release() {
        INSTANCES_CACHE.remove((RrcSettings)getSettings());
    }

    /**
     * The modification count and the recompute happen under the data lock, and the unlock is in
     * finally so an exception cannot leave the lock held. Listeners are notified after the unlock,
     * so they never run while the lock is held.
     */
    @Override public void update(final boolean shouldCompute) {
        try {
            getDataLock().lock();
            ++modCount;
            updateData(shouldCompute);
        } finally {
            getDataLock().unlock();
        }
        notifyStudyRebuild();
    }

    /**
     * Updates the study; if oneTickData is false, the last value is changed;
     * if true, a new point is added.
     *
     * @param oneTickData a flag whether a new point is being added
     */
    @Override public void updateData(final boolean oneTickData) {
        // The algorithm clears all three series and recomputes them with offset 0, the same amount
        // of work as a full rebuild.
        StudyAlgorithm.RRC.compute(((RrcSettings)getSettings()).getSourceCloses(), ((RrcSettings)getSettings()).getPeriod(), targetA, targetB, targetC, 0, oneTickData);
    }

}
