/*
 * Holds the Elder Ray bear and bull series for one settings object and fills them through
 * ElderRayAlgo from the high, low and close sources. A static cache keeps one instance per
 * settings object; getInstance hands it out and release drops it. The constructor takes three
 * series from the chart's QuoteSource. One is a scratch series, tempMae, for the EMA of the
 * closes. The other two are the outputs, registered under their data series codes. rebuildData
 * clears and recomputes every bar, while updateData reruns only the newest bar at index 0 and
 * continues from the EMA values already in tempMae.
 */
package com.veldefen.atas.framework.markets.studies.elderray;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Elder Ray (ER)
 */
public class ElderRay extends StudyData {

    /**
     * Cache of {@link ElderRay} instances by their settings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            // A settings object of any other type fails here with a ClassCastException; an
            // ElderRaySettings goes on to the typed overload below.
            return buildStudyData((ElderRaySettings) settings);
        }

        public ElderRay buildStudyData(ElderRaySettings settings) {
            return new ElderRay(settings, null);
        }
    };

    private final Duplicable bear;
    private final Duplicable bull;
    private final Duplicable tempMae;

    public ElderRay(ElderRaySettings settings, ElderRay p) {
        this(settings);
    }

    private ElderRay(ElderRaySettings settings) {
        super(settings);

        final QuoteSource chartsBuild = settings.getChartData().getQuoteSource();

        // No property is given, and this series is not put into outputSeriesByCode below.
        this.tempMae = chartsBuild.getQuote(this, null);

        this.bear = chartsBuild.getQuote(this, ElderRayProperty.getInstance().getOutputSeriesProperty(ElderRayProperty.OUTPUT_SERIES_BEAR));
        this.bull = chartsBuild.getQuote(this, ElderRayProperty.getInstance().getOutputSeriesProperty(ElderRayProperty.OUTPUT_SERIES_BULL));

        outputSeriesByCode.put(bear.getDataSeries().getCode(), bear);
        outputSeriesByCode.put(bull.getDataSeries().getCode(), bull);
    }

    public static final ElderRay getInstance(ElderRaySettings settings) {
        return (ElderRay) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        // The scratch series is cleared along with the outputs, because the EMA step continues
        // from whatever tempMae holds.
        this.tempMae.clear();
        this.bull.clear();
        this.bear.clear();
    }

    public final DoubleSeries getBear() {
        return this.bear;
    }

    public final DoubleSeries getBull() {
        return this.bull;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        // No time series of its own is kept; the stamps of the parent study named in the settings
        // are returned.
        return ((ElderRaySettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Empty only when both bull and bear are empty.
        return this.bull.isEmpty() && this.bear.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.ER.compute(((ElderRaySettings) this.getSettings()).getSourceHighs(),
                ((ElderRaySettings) this.getSettings()).getSourceLows(),
                ((ElderRaySettings) this.getSettings()).getSourceCloses(),
                ((ElderRaySettings) this.getSettings()).getPeriod(),
                tempMae, bear, bull);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((ElderRaySettings) this.getSettings());
    }

    /**
     * Recomputes the most recent value.
     * 
     * @param onlyCurrent if true, a new value is appended,
     *  otherwise the last value is replaced
     */
    @Override
    public void updateData(boolean onlyCurrent) {
        // Index 0 is the newest bar, and onlyCurrent is passed on as the algorithm's isAppended
        // flag.
        StudyAlgorithm.ER.compute(((ElderRaySettings) this.getSettings()).getSourceHighs(),
                ((ElderRaySettings) this.getSettings()).getSourceLows(),
                ((ElderRaySettings) this.getSettings()).getSourceCloses(),
                ((ElderRaySettings) this.getSettings()).getPeriod(),
                tempMae, bear, bull, 0, onlyCurrent);
    }

}
