/*
 * Holds the output of a Bollinger Bands study: middle, upper and lower series from the chart's
 * quote source, plus a DifferenceSeries built over the upper and lower ones. Instances come from a
 * cache keyed by BbSettings. rebuildData recomputes every point from the source closes through
 * StudyAlgorithm.BB, and updateData recomputes only the window at index 0. release evicts the
 * instance, so the next lookup builds a new one.
 */
package com.veldefen.atas.framework.markets.studies.bb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DifferenceSeries;
import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * Holds data of result of BollingerBands study.
 * 
 * @see BbAlgo
 * @see BbProperty
 */
public class Bb extends StudyData {

    /**
     * Cache of study data instances, built on demand from the settings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            // The cast requires BbSettings; settings of another study fail with a
            // ClassCastException.
            return this.buildStudyData((BbSettings) settings);
        }

        public Bb buildStudyData(BbSettings settings) {
            return new Bb(settings, null);
        }
    };

    private final Duplicable middle;

    private final Duplicable bollUp;
    private final Duplicable bollDown;

    private final DifferenceSeries bollArea;

    public Bb(BbSettings settings, Bb data) {
        this(settings);
    }

    private Bb(BbSettings settings) {
        super(settings);

        QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        this.middle = quoteSource.getQuote(this, BbProperty.getInstance().getOutputSeriesProperty(BbProperty.OUTPUT_SERIES_BOLL_MIDDLE));

        this.bollUp = quoteSource.getQuote(this, BbProperty.getInstance().getOutputSeriesProperty(BbProperty.OUTPUT_SERIES_BOLL_UP));
        this.bollDown = quoteSource.getQuote(this, BbProperty.getInstance().getOutputSeriesProperty(BbProperty.OUTPUT_SERIES_BOLL_DOWN));

        // bollArea is built from the upper and lower series rather than fetched from the quote
        // source, yet it is registered like the other three.
        this.bollArea = new DifferenceSeries(bollUp, bollDown, BbProperty.getInstance().getOutputSeriesProperty(BbProperty.OUTPUT_SERIES_BOLL));

        // All four series are registered under their series codes, so the StudyData lookup can
        // find each one.
        this.outputSeriesByCode.put(middle.getDataSeries().getCode(), middle);
        this.outputSeriesByCode.put(bollUp.getDataSeries().getCode(), bollUp);
        this.outputSeriesByCode.put(bollDown.getDataSeries().getCode(), bollDown);
        this.outputSeriesByCode.put(bollArea.getDataSeries().getCode(), bollArea);
    }

    public static final Bb getInstance(BbSettings settings) {
        return (Bb) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        this.middle.clear();
        this.bollUp.clear();
        this.bollDown.clear();
        this.bollArea.clear();
    }

    public DifferenceSeries getBollArea() {
        return bollArea;
    }

    public final DoubleSeries getBollDown() {
        return this.bollDown;
    }

    public final DoubleSeries getBollUp() {
        return this.bollUp;
    }

    public Duplicable getMiddle() {
        return middle;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        BbSettings settings = (BbSettings) this.getSettings();
        return settings.getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Only the two bands are checked; the study counts as empty only when both are empty.
        return this.bollUp.isEmpty() && this.bollDown.isEmpty();
    }

    @Override
    public void rebuildData() {
        BbSettings settings = (BbSettings) this.getSettings();
        // Only the three band series are handed to the algorithm; bollArea is not passed to it.
        StudyAlgorithm.BB.compute(settings.getSourceCloses(), settings.getPeriod(), settings.getSf(),
            this.middle, this.bollUp, this.bollDown);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((BbSettings) this.getSettings());
    }

    @Override
    public void updateData(boolean update) {
        BbSettings settings = (BbSettings) this.getSettings();
        // Index 0 and the update flag are forwarded; the flag chooses append over add for each of
        // the three bands.
        StudyAlgorithm.BB.compute(settings.getSourceCloses(), settings.getPeriod(), settings.getSf(),
            this.middle, this.bollUp, this.bollDown, 0, update);
    }
}
