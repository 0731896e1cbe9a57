/*
 * Produces the Gaussian-filtered average of the closes as one output series, using the period and
 * pole count from its settings. Instances are cached per settings through INSTANCES_CACHE:
 * getInstance fetches or builds one, and release removes it. The filter reads its own earlier
 * outputs back from main, so main holds both the history and the result. clearData therefore wipes
 * all of the study's state.
 */
package com.veldefen.atas.framework.markets.studies.gma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Gma extends StudyData {

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((GmaSettings)settings);
        }

        public Gma buildStudyData(final GmaSettings settings) {
            return new Gma(settings);
        }

    };

    private final Duplicable main;
  
    private Gma(final GmaSettings settings) {
        super(settings);

        // The output series property is taken from GmaProperty's "main". Its code becomes the key
        // in outputSeriesByCode.
        main = settings.getChartData().getQuoteSource().getQuote(this, GmaProperty.getInstance().getOutputSeriesProperty("main"));
       
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    public static final Gma getInstance(final GmaSettings settings) {
        return (Gma)INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        main.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Timestamps come from the parent study named in the settings, so this study keeps none of
        // its own.
        return ((GmaSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.GMA.compute(((GmaSettings)getSettings()).getSourceCloses(), ((GmaSettings)getSettings()).getPeriod(), ((GmaSettings)getSettings()).getPoles(), main);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((GmaSettings)getSettings());
    }

    @Override
    public void updateData(final boolean fromTail) {
        // Index 0 with fromTail computes a single step, which appends when fromTail is true and
        // otherwise adds.
        StudyAlgorithm.GMA.compute(((GmaSettings)getSettings()).getSourceCloses(), ((GmaSettings)getSettings()).getPeriod(), ((GmaSettings)getSettings()).getPoles(), main, 0, fromTail);
    }

}
