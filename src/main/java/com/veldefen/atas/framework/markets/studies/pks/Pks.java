/*
 * Keeps the two output series of a slow stochastic study, percent K and percent D, and fills them
 * by calling the PKS algorithm with the inputs and parameters held in PksSettings. Callers get
 * instances through getInstance, which asks a shared StudyDataCache for the settings; the cache's
 * buildStudyData builds new ones. The constructor takes both series from the chart's quote source
 * and registers them by code in outputSeriesByCode. rebuildData recomputes everything, updateData
 * recomputes only index 0, and release removes this instance's settings from the cache.
 */
package com.veldefen.atas.framework.markets.studies.pks;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Pks extends StudyData {
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings studyDataSettings) {
            // Any settings object that is not a PksSettings fails here with ClassCastException.
            return buildStudyData((PksSettings) studyDataSettings);
        }

        public Pks buildStudyData(PksSettings settings) {
            return new Pks(settings);
        }
    };

    // Output
    private final Duplicable percentK;
    private final Duplicable percentD;

    private Pks(PksSettings settings) {
        super(settings);
        final QuoteSource h = settings.getChartData().getQuoteSource();
        // Each output series is requested with the descriptor PksProperty defines for it, so its
        // code and drawing style come from that descriptor.
        percentK = h.getQuote(this, PksProperty.getInstance().getOutputSeriesProperty(PksProperty.OUTPUT_SERIES_PERCENT_K));
        percentD = h.getQuote(this, PksProperty.getInstance().getOutputSeriesProperty(PksProperty.OUTPUT_SERIES_PERCENT_D));
        // Registering each series under its data series code lets base-class code find the outputs
        // by code rather than by field.
        outputSeriesByCode.put(percentK.getDataSeries().getCode(), percentK);
        outputSeriesByCode.put(percentD.getDataSeries().getCode(), percentD);
    }

    public static final Pks getInstance(PksSettings settings) {
        return (Pks) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        percentK.clear();
        percentD.clear();
    }

    public DoubleSeries getPercentD() {
        return percentD;
    }

    public DoubleSeries getPercentK() {
        return percentK;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // The study has no time axis of its own, so its values line up with the parent study's
        // timestamps.
        return getSettings().getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Only percent K is checked. Percent D is derived from percent K, so it cannot hold values
        // while percent K is empty.
        return percentK.isEmpty();
    }

    @Override
    public void rebuildData() {
        // This overload takes no index. It clears both outputs and recomputes every index that has
        // enough source points.
        StudyAlgorithm.PKS.compute(((PksSettings) getSettings()).getSourceHighs(), ((PksSettings) getSettings()).getSourceLows(), ((PksSettings) getSettings()).getSourceCloses(), ((PksSettings) getSettings()).getK(), ((PksSettings) getSettings()).getSlowPeriod(), ((PksSettings) getSettings()).getFastPeriod(), percentK, percentD);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((PksSettings) getSettings());
    }

    @Override
    public void updateData(final boolean change) {
        // Only index 0 is recomputed. The change flag is passed on as bOnceUpdate, which chooses
        // append over add in the algorithm.
        StudyAlgorithm.PKS.compute(((PksSettings) getSettings()).getSourceHighs(), ((PksSettings) getSettings()).getSourceLows(), ((PksSettings) getSettings()).getSourceCloses(), ((PksSettings) getSettings()).getK(), ((PksSettings) getSettings()).getSlowPeriod(), ((PksSettings) getSettings()).getFastPeriod(), percentK, percentD, 0, change);
    }
}
