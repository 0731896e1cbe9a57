/*
 * Holds the EFT output series for one settings object and fills them through EftAlgo. A static
 * cache gives out one instance per settings object through getInstance, and release takes it out
 * again. The constructor asks the chart's QuoteSource for four series. Two are the outputs, line
 * and signalLine, registered under their data series codes. The other two, tempHL2 and tempValues,
 * are scratch series that carry MPR values and smoothed values between calls. rebuildData clears
 * and recomputes every bar, while updateData reruns only the newest bar and reads the values that
 * earlier runs left in these series.
 */
package com.veldefen.atas.framework.markets.studies.eft;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Ehlers Fisher Transform (EFT)
 */
public class Eft extends StudyData {

    /**
     * Cache of {@link Eft} instances by their settings.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            // A settings object of any other type fails here with a ClassCastException; an
            // EftSettings goes on to the typed overload below.
            return buildStudyData((EftSettings) settings);
        }

        public Eft buildStudyData(EftSettings settings) {
            return new Eft(settings, null);
        }
    };

    private final Duplicable line;
    private final Duplicable signalLine;

    private final Duplicable tempHL2;
    private final Duplicable tempValues;

    public Eft(EftSettings settings, Eft eft) {
        this(settings);
    }

    private Eft(EftSettings settings) {
        super(settings);

        final QuoteSource chartsBuild = settings.getChartData().getQuoteSource();

        this.line = chartsBuild.getQuote(this, EftProperty.getInstance().getOutputSeriesProperty(EftProperty.OUTPUT_SERIES_LINE));
        this.signalLine = chartsBuild.getQuote(this, EftProperty.getInstance().getOutputSeriesProperty(EftProperty.OUTPUT_SERIES_SIGNAL_LINE));

        // A null property gives series that are not put into outputSeriesByCode below; the
        // algorithm uses them as working storage.
        this.tempHL2 = chartsBuild.getQuote(this, null);
        this.tempValues = chartsBuild.getQuote(this, null);

        outputSeriesByCode.put(line.getDataSeries().getCode(), line);
        outputSeriesByCode.put(signalLine.getDataSeries().getCode(), signalLine);
    }

    public static final Eft getInstance(EftSettings settings) {
        return (Eft) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        // All four are cleared together, because the algorithm continues from the previous
        // smoothed value and the previous line value stored in them.
        tempHL2.clear();
        tempValues.clear();
        line.clear();
        signalLine.clear();
    }

    public final DoubleSeries getLine() {
        return this.line;
    }

    public final DoubleSeries getSignalLine() {
        return this.signalLine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        // No time series of its own is kept; the stamps of the parent study named in the settings
        // are returned.
        return ((EftSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
        // Empty only when both outputs are; line can hold its first value while signalLine is
        // still empty, since no signal is appended for the first output bar.
        return this.line.isEmpty() && signalLine.isEmpty();
    }

    @Override
    public void rebuildData() {
        StudyAlgorithm.EFT.compute(((EftSettings) this.getSettings()).getSourceHighs(),
                ((EftSettings) this.getSettings()).getSourceLows(),
                ((EftSettings) this.getSettings()).getPeriod(),
                tempHL2, tempValues, line, signalLine);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((EftSettings) this.getSettings());
    }

    /**
     * Recomputes the most recent value.
     * 
     * @param onlyCurrent if true, a new value is appended,
     *  otherwise the last value is replaced
     */
    @Override
    public void updateData(boolean onlyCurrent) {
        // Index 0 is the newest bar, and onlyCurrent is passed on as the algorithm's isAppended
        // flag.
        StudyAlgorithm.EFT.compute(((EftSettings) this.getSettings()).getSourceHighs(),
                ((EftSettings) this.getSettings()).getSourceLows(),
                ((EftSettings) this.getSettings()).getPeriod(),
                tempHL2, tempValues, line, signalLine, 0, onlyCurrent);
    }

}
