/*
 * Exposes the CMF study as cached study data in the same shape as Chv. getInstance returns the
 * instance held by a static cache for the given settings. The constructor takes one published
 * output series and one hidden working series from the quote source. rebuildData and updateData
 * pass the settings' four source series and the period to StudyAlgorithm.CMF, which fills the
 * working series with AD values and main with their ratio to volume. release removes the instance
 * from the cache.
 */
package com.veldefen.atas.framework.markets.studies.cmf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class Cmf extends StudyData {

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((CmfSettings) settings);
        }

        public Cmf buildStudyData(CmfSettings settings) {
            return new Cmf(settings);
        }
    };

    private final Duplicable main;
    private final Duplicable tempAcd;

    private Cmf(final CmfSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        this.main = quoteSource.getQuote(this, CmfProperty.getInstance().getOutputSeriesProperty(CmfProperty.OUTPUT_SERIES_MAIN));
        // Obtained with no series property, so this series stays out of outputSeriesByCode, and
        // only main is published.
        this.tempAcd = quoteSource.getQuote(this, null);
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public static final Cmf getInstance(CmfSettings settings) {
        // Returns the cached instance for these settings; the cache's buildStudyData override is
        // the only caller of the private constructor.
        return (Cmf) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        main.clear();
        tempAcd.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((CmfSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Reports empty only when both the working series and the output series are empty.
        return this.tempAcd.isEmpty() && this.main.isEmpty();
    }

    @Override
    public void rebuildData() {

        // Full recompute: the algorithm clears both series and walks every offset down to 0.
        StudyAlgorithm.CMF.compute(((CmfSettings) getSettings()).getSourceCloses(), ((CmfSettings) getSettings()).getSourceHighs(),
                ((CmfSettings) getSettings()).getSourceLows(),
                ((CmfSettings) getSettings()).getSourceVolumes(),
                ((CmfSettings) getSettings()).getPeriod(),
                tempAcd, this.main);

    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((CmfSettings) getSettings());
    }

    @Override
    public void updateData(boolean sourceRebuilt) {
        // Recomputes offset 0 only, with sourceRebuilt passed as the first flag, which selects
        // append or add for the new values.
        StudyAlgorithm.CMF.compute(((CmfSettings) getSettings()).getSourceCloses(), ((CmfSettings) getSettings()).getSourceHighs(),
                ((CmfSettings) getSettings()).getSourceLows(),
                ((CmfSettings) getSettings()).getSourceVolumes(),
                ((CmfSettings) getSettings()).getPeriod(),
                tempAcd, this.main, 0, sourceRebuilt);
    }


}
