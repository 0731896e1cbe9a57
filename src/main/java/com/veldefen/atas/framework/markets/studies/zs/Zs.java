package com.veldefen.atas.framework.markets.studies.zs;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Zs extends StudyData {
    /**
     * Cache of study instances keyed by settings. getInstance() hands out the cached instance for
     * equal settings, and release() removes it again.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((ZsSettings) settings);
        }

        public Zs buildStudyData(ZsSettings settings) {
            return new Zs(settings);
        }
    };

    /**
     * The only output series. The constructor registers it in outputSeriesByCode under its
     * property code.
     */
    private final Duplicable main;

    private Zs(ZsSettings settings) {
        super(settings);

        // Create output series and add them into output series map.
        main = settings.getChartData().getQuoteSource().getQuote(this, ZsProperty.getInstance().getOutputSeriesProperty(ZsProperty.OUTPUT_SERIES_MAIN));

        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    /**
     * Get the instance of Study for provided settings. Study instances are kept in a cache.
     * <p/>
     * Instances that are not needed anymore should be removed from the cache with {@link #release()}.
     *
     * @param settings Study settings
     * @return Study instance
     */
    public static final Zs getInstance(ZsSettings settings) {
        return (Zs) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        main.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // This study keeps no time series of its own. Its points line up with the parent study's
        // timestamps.
        return ((ZsSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // Full recompute over the whole close series with the current period and deviation.
        StudyAlgorithm.ZS.compute(((ZsSettings) getSettings()).getSourceCloses(), ((ZsSettings) getSettings()).getPeriod(), ((ZsSettings) getSettings()).getDeviation(), main);
    }

    @Override
    public void release() {
        // Removal is keyed by this instance's settings, so the next getInstance() with equal
        // settings builds a fresh study.
        INSTANCES_CACHE.remove((ZsSettings) getSettings());
    }

    @Override
    public void updateData(boolean updateCurrentBar) {
        // Incremental step. It passes source index 0 and the updateCurrentBar flag, which
        // rebuildData() does not pass.
        StudyAlgorithm.ZS.compute(((ZsSettings) getSettings()).getSourceCloses(), ((ZsSettings) getSettings()).getPeriod(), ((ZsSettings) getSettings()).getDeviation(), main, 0, updateCurrentBar);
    }
}
