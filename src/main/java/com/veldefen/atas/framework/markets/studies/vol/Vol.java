/*
 * Keeps a cached volume study with one output series, which it gets from the chart's quote source
 * and fills from a source volume series held in its settings. getInstance returns the instance
 * that StudyDataCache holds for a settings object and builds one through the anonymous cache on a
 * miss. release removes that entry. rebuildData refills the whole output through
 * StudyAlgorithm.VOL, while updateData recomputes index 0 only.
 */
package com.veldefen.atas.framework.markets.studies.vol;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Vol extends StudyData {

    /**
     * The untyped override casts to VolSettings, so passing any other settings type to this cache
     * throws a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((VolSettings) settings);
        }

        public Vol buildStudyData(final VolSettings settings) {
            return new Vol(settings);
        }

    };

    private final Duplicable volumes;

    public Vol(final VolSettings settings) {
        super(settings);
        this.volumes = settings.getChartData().getQuoteSource().getQuote(this, VolProperty.getInstance().getOutputSeriesProperty(VolProperty.OUTPUT_SERIES_VOLUMES));
        // The series is registered under its own series code so that lookups by output code
        // through the inherited map find it.
        outputSeriesByCode.put(this.volumes.getDataSeries().getCode(), this.volumes);
    }

    public final static Vol getInstance(final VolSettings volSettings) {
        return (Vol) INSTANCES_CACHE.get(volSettings);
    }

    @Override
    public void clearData() {
        this.volumes.clear();
    }

    @Override
    public DoubleSeries getTimeStamps() {
        // Time stamps come from the parent study and are not stored here.
        return ((VolSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public DoubleSeries getVolumes() {
        return this.volumes;
    }

    public boolean isEmpty() {
        return this.volumes.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.VOL.compute(
                ((VolSettings) getSettings()).getSourceVolumes(),
                this.volumes);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((VolSettings) getSettings());
    }

    @Override
    public void updateData(final boolean clear) {
        // Only index 0 is recomputed, and the clear flag goes through as the last argument of
        // compute.
        StudyAlgorithm.VOL.compute(
                ((VolSettings) getSettings()).getSourceVolumes(),
                this.volumes,
                0, clear);
    }
}
