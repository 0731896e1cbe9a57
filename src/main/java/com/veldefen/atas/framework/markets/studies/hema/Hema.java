/*
 * Maintains the HEMA study. The HEMA algorithm fills two internal series, values and trend, from
 * the source closes, and processTrend then turns trend into a 0 or 1 flag series. The only
 * published output is a DifferenceSeries built over values and the flag series, registered under
 * the code of the HEMA output property. Instances are cached per settings object; rebuildData
 * recomputes everything and updateData only the newest bar, and both rebuild the flags afterwards.
 */
package com.veldefen.atas.framework.markets.studies.hema;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DifferenceSeries;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * @see StudyAlgorithm#HEMA
 */
public class Hema extends StudyData {
    /**
     * Shared across all Hema instances; getInstance reads from it and release removes entries,
     * both keyed by settings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((HemaSettings) settings);
        }

        public Hema buildStudyData(final HemaSettings settings) {
            return new Hema(settings);
        }
    };

    private final Duplicable values;
    private final Duplicable trend;
    private final Duplicable trendProcessed;
    private final Duplicable hema;

    private Hema(final HemaSettings settings) {
        super(settings);
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // The three working series are obtained with no series property and are not put into
        // outputSeriesByCode, so hema is the only published series.
        this.values = quoteSource.getQuote(this, null);
        this.trend = quoteSource.getQuote(this, null);
        this.trendProcessed = quoteSource.getQuote(this, null);
        // Built from values and trendProcessed, so it must be created after both of them.
        this.hema = new DifferenceSeries(this.values, this.trendProcessed, HemaProperty.getInstance().getOutputSeriesProperty(
                HemaProperty.OUTPUT_SERIES_HEMA));

        this.outputSeriesByCode.put(this.hema.getDataSeries().getCode(), this.hema);
    }

    /**
     * Provides new or cached instance of {@link Hema} using specified settings.
     *
     * @param settings   the settings for the new/cached study instance
     * @return instance of {@link Hema} using specified settings
     */
    public static final Hema getInstance(final HemaSettings settings) {
        return (Hema) INSTANCES_CACHE.get(settings);
    }

    private void processTrend() {
        this.trendProcessed.clear();
        // Rebuilt from scratch on every call, walking trend from its oldest index to 0 in the same
        // order the algorithm fills it, so the cost grows with series length; for example trend
        // values -0.3, 0 and 0.002 map to 0, 0 and 1.
        for (int i = this.trend.length() - 1; i >= 0; i--) {
            this.trendProcessed.append((this.trend.valueAt(i) <= 0) ? 0 : 1);
        }
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#clearData()
     */
    @Override
    public void clearData() {
        this.trend.clear();
        this.trendProcessed.clear();
        this.values.clear();
        this.hema.clear();
    }

    public final DoubleSeries getHema() {
        return this.hema;
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        return ((HemaSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Returns true only when both hema and trend report isValid.
        return this.hema.isValid() && this.trend.isValid();
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
     */
    @Override
    public void rebuildData() {
        // Full recompute: the algorithm clears values and trend first, and processTrend must run
        // afterwards so the flag series matches the new trend.
        StudyAlgorithm.HEMA.compute(((HemaSettings) this.getSettings()).getSourceCloses(), ((HemaSettings) this.getSettings()).getPeriod(),
                ((HemaSettings) this.getSettings()).getTrendPeriod(), this.values, this.trend);
        this.processTrend();
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#release()
     */
    @Override
    public void release() {
        // Removes only the cache entry keyed by this study's settings; the working series are not
        // cleared here.
        INSTANCES_CACHE.remove((HemaSettings) this.getSettings());
    }

    /**
     * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
     */
    @Override
    public void updateData(final boolean isLastValueChanged) {
        // Recomputes only the newest bar at reverse offset 0, but processTrend still rebuilds
        // every flag.
        StudyAlgorithm.HEMA.compute(((HemaSettings) this.getSettings()).getSourceCloses(), ((HemaSettings) this.getSettings()).getPeriod(),
                ((HemaSettings) this.getSettings()).getTrendPeriod(), this.values, this.trend, 0, isLastValueChanged);
        this.processTrend();
    }
}
