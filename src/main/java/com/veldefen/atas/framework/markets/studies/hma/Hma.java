/*
 * Holds one HMA output line for a given settings object and keeps it in step with that object's
 * close series. Instances are shared through a static StudyDataCache keyed by settings:
 * getInstance returns the cached instance or has the cache build one through the private
 * constructor, and release removes it again. The constructor takes four series from the chart's
 * QuoteSource, three scratch ones and the visible main one. rebuildData and updateData pass all
 * four to the HMA algorithm, which fills the scratch series first and main last.
 */
package com.veldefen.atas.framework.markets.studies.hma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Hma extends StudyData {

    // # constants & variables

    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public Hma buildStudyData(StudyDataSettings settings) {
            // The cache calls this hook with base-typed settings, and the cast forwards it to the
            // typed overload, so settings of any other class end in a ClassCastException here.
            return buildStudyData((HmaSettings) settings);
        }

        public Hma buildStudyData(HmaSettings settings) {
            return new Hma(settings);
        }
    };

    // # public interface

    public final DoubleSeries getMain() {
        return main;
    }

    /**
     * Repeated calls with the same settings key return the same cached instance instead of
     * building and registering a new set of series.
     */
    public static final Hma getInstance(HmaSettings settings) {
        return (Hma) INSTANCES_CACHE.get(settings);
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Time stamps come from the settings' parent study, so this line shares its time axis.
        return ((HmaSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        return (main.isEmpty());
    }

    @Override
    public void clearData() {
        // All four series are cleared together, because the algorithm reads the scratch series
        // when it extends main.
        tempWma1.clear();
        tempWma2.clear();
        tempDiff.clear();
        main.clear();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.HMA.compute(
                ((HmaSettings)getSettings()).getSourceCloses(),
                ((HmaSettings)getSettings()).getPeriod(),
                tempWma1,
                tempWma2,
                tempDiff,
                main);
    }

    @Override
    public void updateData(boolean recalc) {
        // This is an incremental step at shift 0 only; recalc is forwarded as the algorithm's
        // fastUpdate flag, which selects append when true and add when false.
        StudyAlgorithm.HMA.compute(
                ((HmaSettings)getSettings()).getSourceCloses(),
                ((HmaSettings)getSettings()).getPeriod(),
                tempWma1,
                tempWma2,
                tempDiff,
                main,
                0,
                recalc);
    }

    @Override
    public void release() {
        // Only the cache entry is dropped, so a later getInstance with the same settings builds a
        // fresh instance.
        INSTANCES_CACHE.remove((HmaSettings) getSettings());
    }

    // # private implementation

    private Hma(HmaSettings settings) {
        super(settings);
        // build & register quotes
        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        // The three scratch series get a null series property, and only main is put into
        // outputSeriesByCode below, so they are not published as outputs.
        tempWma1 = quoteSource.getQuote(this, null);
        tempWma2 = quoteSource.getQuote(this, null);
        tempDiff = quoteSource.getQuote(this, null);
        main = quoteSource.getQuote(this, HmaProperty.getInstance().getOutputSeriesProperty(HmaProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    private final Duplicable tempWma1;

    private final Duplicable tempWma2;

    private final Duplicable tempDiff;

    private final Duplicable main;

}
