/*
 * Holds the output series of one OBV study and fills it from the close and volume series held by
 * its ObvSettings. Instances come only from the static cache, because the constructor is private,
 * and release drops the cache entry for these settings. rebuildData has the algorithm clear main
 * and refill it across all bars. updateData computes one point at index 0.
 */
package com.veldefen.atas.framework.markets.studies.obv;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Obv extends StudyData {

    /**
     * The untyped override casts to ObvSettings before delegating, so settings of another type
     * cause ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((ObvSettings) settings);
        }

        public Obv buildStudyData(ObvSettings settings) {
            return new Obv(settings);
        }

    };

    private final Duplicable main;

    private Obv(ObvSettings settings) {
        super(settings);
        // The quote source supplies the series object. Putting it into outputSeriesByCode under
        // its data-series code lets the base class find it by code.
        this.main = settings.getChartData().getQuoteSource().getQuote(
                this, ObvProperty.getInstance().getOutputSeriesProperty(ObvProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    public static final Obv getInstance(ObvSettings settings) {
        return (Obv) INSTANCES_CACHE.get(settings);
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
        return ((ObvSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isValid();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.OBV.compute(
                ((ObvSettings) getSettings()).getSourceCloses(),
                ((ObvSettings) getSettings()).getSourceVolumes(),
                this.main);
    }

    /**
     * Removes the cache entry for these settings, so later getInstance calls with them go back
     * through the cache.
     */
    @Override
    public void release() {
        INSTANCES_CACHE.remove((ObvSettings) getSettings());
    }

    /**
     * recalc becomes the forward flag. true appends a point after output.value(); false uses add
     * with output.valueAt(1) as the base.
     */
    @Override
    public void updateData(boolean recalc) {
        StudyAlgorithm.OBV.compute(
                ((ObvSettings) getSettings()).getSourceCloses(),
                ((ObvSettings) getSettings()).getSourceVolumes(),
                this.main, 0, recalc);
    }
}
