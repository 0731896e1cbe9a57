/*
 * Keeps the volume oscillator output for one settings object and recomputes it from the volume
 * series. Instances are shared through a static StudyDataCache: getInstance looks up or builds one
 * for the settings, and release removes it. The constructor asks the chart's QuoteSource for the
 * published main series and two scratch series for the short and long exponential averages. Only
 * main is registered in outputSeriesByCode. rebuildData recomputes every point, updateData only
 * index 0.
 */
package com.veldefen.atas.framework.markets.studies.vo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * 
 * Volume Oscillator
 * 
 */
public class Vo extends StudyData {

    /**
     * Only getInstance reads this private cache, always with VoSettings, so the cast in the
     * generic builder holds.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((VoSettings) settings);
        }

        public Vo buildStudyData(final VoSettings voSettings) {
            return new Vo(voSettings);
        }

    };

    private final Duplicable main, tempMaeShort, tempMaeLong;

    private Vo(final VoSettings settings) {
        super(settings);

        QuoteSource dv = settings.getChartData().getQuoteSource();

        this.main = dv.getQuote(this, VoProperty.getInstance().getOutputSeriesProperty(VoProperty.OUTPUT_SERIES_MAIN));

        // The averages are passed to the algorithm by position in the order tempMaeShort,
        // tempMaeLong, main; both compute calls here must keep that order.
        this.tempMaeLong = dv.getQuote(this, null);
        this.tempMaeShort = dv.getQuote(this, null);

        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(),this.main);
    }

    public final static Vo getInstance(final VoSettings voSettings) {

        return (Vo) INSTANCES_CACHE.get(voSettings);

    }

    @Override
    public void clearData() {

        this.main.clear();

        this.tempMaeShort.clear();
        this.tempMaeLong.clear();

    }

    public final DoubleSeries getMain() {
        return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((VoSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isValid();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.VO.compute(
                ((VoSettings) this.getSettings()).getSourceVolumes(),
                ((VoSettings) this.getSettings()).getShortPeriod(),
                ((VoSettings) this.getSettings()).getLongPeriod(),
                tempMaeShort,
                tempMaeLong,
                main
        );
    }

    @Override
    public void release() {
        Vo.INSTANCES_CACHE.remove((VoSettings) this.getSettings());
    }

    @Override
    public void updateData(final boolean appending) {

        // Recomputes only index 0, the newest point, from the averages already held in the scratch
        // series.
        StudyAlgorithm.VO.compute(
                ((VoSettings) this.getSettings()).getSourceVolumes(),
                ((VoSettings) this.getSettings()).getShortPeriod(),
                ((VoSettings) this.getSettings()).getLongPeriod(),
                this.tempMaeShort,
                this.tempMaeLong,
                this.main,
                0,
                appending
        );
    }

}
