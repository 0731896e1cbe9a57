/*
 * Holds one high-minus-low output line for a given settings object and keeps it in step with that
 * object's high and low series. Instances are shared through a static StudyDataCache keyed by
 * settings: getInstance returns the cached instance or builds one, and release removes it. The
 * constructor takes a single output series from the chart's QuoteSource, and rebuild and update
 * pass it to the HML algorithm.
 */
package com.veldefen.atas.framework.markets.studies.hml;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Hml extends StudyData {

    // # constants & variables

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public Hml buildStudyData(StudyDataSettings settings) {
            // The cast forwards base-typed settings to the typed overload; settings of any other
            // class fail with ClassCastException.
            return buildStudyData((HmlSettings) settings);
        }

        public Hml buildStudyData(HmlSettings settings) {
            return new Hml(settings);
        }
    };

    // # public interface

    public final DoubleSeries getMain() {
        return main;
    }

    public static final Hml getInstance(HmlSettings settings) {
        return (Hml) INSTANCES_CACHE.get(settings);
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // The time axis is borrowed from the settings' parent study, so the line shares its time
        // stamps.
        return ((HmlSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return (main.isEmpty());
    }

    @Override
    public void clearData() {
        main.clear();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.HML.compute(
                ((HmlSettings)getSettings()).getSourceHighs(),
                ((HmlSettings)getSettings()).getSourceLows(),
                main);
    }

    @Override
    public void updateData(boolean recalc) {
        // Only shift 0 is computed; recalc becomes the fastUpdate flag, which chooses append over
        // add.
        StudyAlgorithm.HML.compute(
                ((HmlSettings)getSettings()).getSourceHighs(),
                ((HmlSettings)getSettings()).getSourceLows(),
                main,
                0,
                recalc);
    }

    @Override
    public void release() {
        // A later getInstance with the same settings builds a fresh instance after this.
        INSTANCES_CACHE.remove((HmlSettings) getSettings());
    }

    // # private implementation

    private Hml(HmlSettings settings) {
        super(settings);
        // build & register quotes
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // main is the only series and is registered in outputSeriesByCode under its data series
        // code, which makes it this study's output.
        main = quoteSource.getQuote(this, HmlProperty.getInstance().getOutputSeriesProperty(HmlProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    private final Duplicable main;
}
