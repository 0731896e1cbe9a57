/*
 * Holds the two output series of the full stochastic study for one settings object and keeps them
 * filled. Instances come only from a shared cache keyed by settings. The private constructor takes
 * the K and D series from the chart's quote source and registers them by code. rebuildData
 * recomputes everything from the source closes, highs and lows, updateData computes one step at
 * index 0, and release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.stochfull;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class StochFull extends StudyData {

    private final Duplicable targetK;
    private final Duplicable targetD;

    //*****************************   STATIC CODE   ************************************************

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        // Narrows the generic settings to StochFullSettings; settings of any other type fail here
        // with ClassCastException.
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((StochFullSettings) settings);
        }

        public StochFull buildStudyData(final StochFullSettings settings) {
            return new StochFull(settings);
        }

    };

    /**
     * The cast to StochFull holds because this cache's only builder creates StochFull instances.
     */
    public static final StochFull getInstance(final StochFullSettings settings) {
        return (StochFull) INSTANCES_CACHE.get(settings);
    }

    //*****************************   CLASS CODE   *************************************************

    private StochFull(final StochFullSettings settings) {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        // Each output is requested with its series property from StochFullProperty, which carries
        // the K or D code and its draw settings.
        targetK = quoteSource.getQuote(this, StochFullProperty.getInstance().getOutputSeriesProperty(StochFullProperty.OUTPUT_SERIES_TARGET_K));
        targetD = quoteSource.getQuote(this, StochFullProperty.getInstance().getOutputSeriesProperty(StochFullProperty.OUTPUT_SERIES_TARGET_D));

        // Registers both outputs in the inherited outputSeriesByCode map under their data series
        // codes; no other series is registered.
        outputSeriesByCode.put(targetK.getDataSeries().getCode(), targetK);
        outputSeriesByCode.put(targetD.getDataSeries().getCode(), targetD);
    }

    @Override
    public void clearData() {
        targetK.clear();
        targetD.clear();
    }

    public DoubleSeries getTargetD() {
        return targetD;
    }

    public DoubleSeries getTargetK() {
        return targetK;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study named in the settings, so this study keeps no
        // time axis of its own.
        return ((StochFullSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return targetK.isValid();
    }

    @Override
    public void rebuildData() {
        // Full rebuild: the algorithm clears K and D and then refills them from every usable
        // source index.
        StudyAlgorithm.FULL.compute(
                ((StochFullSettings) getSettings()).getSourceCloses(),
                ((StochFullSettings) getSettings()).getSourceHighs(),
                ((StochFullSettings) getSettings()).getSourceLows(),
                ((StochFullSettings) getSettings()).getX(),
                ((StochFullSettings) getSettings()).getY(),
                ((StochFullSettings) getSettings()).getZ(),
                targetK,
                targetD);
    }

    @Override
    public void release() {
        // Removes this instance's settings entry from the shared cache.
        INSTANCES_CACHE.remove((StochFullSettings) getSettings());
    }

    @Override
    public void updateData(final boolean timeSeriesChanged) {
        // Incremental step that computes only the value at source index 0; timeSeriesChanged
        // selects the append path that the full rebuild also uses, and otherwise add is used.
        StudyAlgorithm.FULL.compute(
                ((StochFullSettings) getSettings()).getSourceCloses(),
                ((StochFullSettings) getSettings()).getSourceHighs(),
                ((StochFullSettings) getSettings()).getSourceLows(),
                ((StochFullSettings) getSettings()).getX(),
                ((StochFullSettings) getSettings()).getY(),
                ((StochFullSettings) getSettings()).getZ(),
                targetK,
                targetD,
                0,
                timeSeriesChanged);
    }
}
