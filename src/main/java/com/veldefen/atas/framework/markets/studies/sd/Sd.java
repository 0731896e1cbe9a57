/*
 * Publishes one output series computed by StudyAlgorithm.SD from the settings' closes, period and
 * multiplier. Callers obtain instances through getInstance, which looks them up in a static
 * StudyDataCache keyed by settings and lets the anonymous builder construct a new Sd when needed;
 * release removes the entry again. rebuildData recomputes the whole series, while updateData
 * recomputes only index 0 and either appends it or passes it to add, depending on addPoint. Time
 * stamps are borrowed from the settings' parent study.
 */
package com.veldefen.atas.framework.markets.studies.sd;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Sd extends StudyData {
    private Sd(SdSettings settings) {
        super(settings);
        // The main series comes from the chart data's quote source for the main output property,
        // then is registered under its data series code so lookups by that code reach it.
        this.main = settings.getChartData().getQuoteSource().getQuote(this, SdProperty.getInstance().getOutputSeriesProperty(SdProperty.OUTPUT_SERIES_MAIN));
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    private final Duplicable main;

    public final DoubleSeries getMain() {
        return this.main;
    }

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((SdSettings) settings);
        }

        
        public Sd buildStudyData(SdSettings settings) {
            return new Sd(settings);
        }
    };

    public static final Sd getInstance(SdSettings settings) {
        return (Sd) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        this.main.clear();
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return ((SdSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.SD.compute(((SdSettings) this.getSettings()).getSourceCloses(),
                ((SdSettings) this.getSettings()).getPeriod(),
                ((SdSettings) this.getSettings()).getStandardDeviation(),
                this.main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((SdSettings) this.getSettings());
    }

    @Override
    public void updateData(boolean addPoint) {
        StudyAlgorithm.SD.compute(((SdSettings) this.getSettings()).getSourceCloses(),
                ((SdSettings) this.getSettings()).getPeriod(),
                ((SdSettings) this.getSettings()).getStandardDeviation(),
                this.main,
                0,
                addPoint);
    }
}
