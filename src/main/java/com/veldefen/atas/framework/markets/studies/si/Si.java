/*
 * Publishes one output series computed by StudyAlgorithm.SI from the settings' opens, highs, lows
 * and closes plus the limit move. Each Si is obtained through getInstance, which looks it up in a
 * static StudyDataCache keyed by settings and lets the anonymous builder construct one when
 * needed; release removes it. rebuildData recomputes the whole series, while updateData recomputes
 * only index 0, appending it or passing it to add depending on addPoint. Time stamps come from the
 * settings' parent study.
 */
package com.veldefen.atas.framework.markets.studies.si;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Si extends StudyData {
    private Si(SiSettings settings) {
        super(settings);
        // The output series comes from the chart data's quote source and is registered under its
        // data series code, so it can be found by that code.
        this.main = settings.getChartData().getQuoteSource().getQuote(this, SiProperty.getInstance().getOutputSeriesProperty(SiProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    private final Duplicable main;

    public final DoubleSeries getMain() {
        return this.main;
    }

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            // The generic overload casts and forwards, so the cache only constructs Si from
            // SiSettings; any other settings type fails with ClassCastException.
            return buildStudyData((SiSettings) settings);
        }

        
        public Si buildStudyData(SiSettings settings) {
            return new Si(settings);
        }
    };

    public static final Si getInstance(SiSettings settings) {
        return (Si) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        this.main.clear();
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((SiSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.SI.compute(((SiSettings) this.getSettings()).getSourceOpens(),
                ((SiSettings) this.getSettings()).getSourceHighs(),
                ((SiSettings) this.getSettings()).getSourceLows(),
                ((SiSettings) this.getSettings()).getSourceCloses(),
                ((SiSettings) this.getSettings()).getLimitMove(),
                this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((SiSettings) this.getSettings());
    }

    @Override
    public void updateData(boolean addPoint) {
        StudyAlgorithm.SI.compute(((SiSettings) this.getSettings()).getSourceOpens(),
                ((SiSettings) this.getSettings()).getSourceHighs(),
                ((SiSettings) this.getSettings()).getSourceLows(),
                ((SiSettings) this.getSettings()).getSourceCloses(),
                ((SiSettings) this.getSettings()).getLimitMove(),
                this.main,
                0,
                addPoint);
    }
}
