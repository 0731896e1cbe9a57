/*
 * Keeps one cached Macd study per settings object, holding three published output series and two
 * working series for the fast and slow averages. rebuildData recomputes everything from the
 * settings' closes through StudyAlgorithm.MACD, and updateData advances a single step at shift 0.
 * Both read sf1, sf2 and sf3 from the settings on every call. getInstance and release add and
 * remove the instance in a cache keyed by its settings.
 */
package com.veldefen.atas.framework.markets.studies.macd;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Macd extends StudyData {
    /**
     * The anonymous cache creates instances through the private constructor; a settings object of
     * any other type than MacdSettings fails the cast with ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings studyDataSettings) {
            return buildStudyData((MacdSettings) studyDataSettings);
        }

        public Macd buildStudyData(MacdSettings studyDataSettings) {
            return new Macd(studyDataSettings);
        }
    };

    private final Duplicable macd;
    private final Duplicable histogram;
    private final Duplicable signalLine;
    private final Duplicable tempMaeFast;
    private final Duplicable tempMaeSlow;

    /**
     * Private, so instances come only through getInstance and the cache. Each output is requested
     * from the chart's quote source by its series property and then registered in
     * outputSeriesByCode under its own code, so a lookup by code finds exactly these three series.
     */
    private Macd(MacdSettings studyDataSettings) {
        super(studyDataSettings);
        final QuoteSource quoteSource = studyDataSettings.getChartData().getQuoteSource();
        this.macd = quoteSource.getQuote(this, MacdProperty.getInstance().getOutputSeriesProperty(MacdProperty.OUTPUT_SERIES_MACD));
        this.histogram = quoteSource.getQuote(this, MacdProperty.getInstance().getOutputSeriesProperty(MacdProperty.OUTPUT_SERIES_HISTOGRAM));
        this.signalLine = quoteSource.getQuote(this, MacdProperty.getInstance().getOutputSeriesProperty(MacdProperty.OUTPUT_SERIES_SIGNAL_LINE));

        // intermediate EMA series, not registered as outputs
        tempMaeFast = quoteSource.getQuote(this, null);
        tempMaeSlow = quoteSource.getQuote(this, null);
        this.outputSeriesByCode.put(macd.getDataSeries().getCode(), macd);
        this.outputSeriesByCode.put(histogram.getDataSeries().getCode(), histogram);
        this.outputSeriesByCode.put(signalLine.getDataSeries().getCode(), signalLine);
    }

    public static final Macd getInstance(MacdSettings studyDataSettings) {
        return (Macd) INSTANCES_CACHE.get(studyDataSettings);
    }

    @Override
    public void clearData() {
        this.macd.clear();
        this.histogram.clear();
        this.signalLine.clear();
        // The working averages are cleared along with the outputs, so all five series restart
        // empty together.
        this.tempMaeFast.clear();
        this.tempMaeSlow.clear();
    }

    public final DoubleSeries getHistogram() {
        return this.histogram;
    }

    public final DoubleSeries getMacd() {
        return this.macd;
    }

    public final DoubleSeries getSignalLine() {
        return this.signalLine;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Timestamps come from the parent study in the settings, so the outputs are indexed
        // against that study's time axis rather than one of their own.
        return ((MacdSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Only macd is checked; signalLine and histogram stay empty until macd holds sf3 points,
        // so they can be empty while this returns false.
        return this.macd.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The nine-argument overload clears all five series and replays every shift from oldest to
        // newest.
        StudyAlgorithm.MACD.compute(((MacdSettings) this.getSettings()).getSourceCloses(), ((MacdSettings) this.getSettings()).getSf1(), ((MacdSettings) this.getSettings()).getSf2(),
                ((MacdSettings) this.getSettings()).getSf3(), this.tempMaeSlow, this.tempMaeFast, this.macd, this.signalLine, this.histogram);
    }

    @Override
    public void release() {
        Macd.INSTANCES_CACHE.remove((MacdSettings) getSettings());
    }

    @Override
    public void updateData(boolean firstTime) {
        // Recomputes only the newest point (shift 0); firstTime is passed as the forward flag,
        // selecting append on the first update and add afterwards.
        StudyAlgorithm.MACD.compute(((MacdSettings) this.getSettings()).getSourceCloses(), ((MacdSettings) this.getSettings()).getSf1(), ((MacdSettings) this.getSettings()).getSf2(),
                ((MacdSettings) this.getSettings()).getSf3(), this.tempMaeSlow, this.tempMaeFast, this.macd, this.signalLine, this.histogram, 0, firstTime);
    }
}
