/*
 * Keeps three output series for a study built from a closes series: an oscillator, its signal
 * line, and a histogram of their difference. All three are taken from the chart's quote source and
 * registered by data series code. Instances are shared through a per-settings cache, reached by
 * getInstance and dropped by release. rebuildData recomputes all three from scratch, updateData
 * computes the offset-0 values, and isEmpty looks only at the oscillator.
 */
package com.veldefen.atas.framework.markets.studies.ian;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ian extends StudyData {
    /**
     * Ignores the cache argument; the cache itself passes null here.
     */
    @SuppressWarnings({"unused"})
    public Ian(final IanSettings settingsIn, final Ian cache) {
        this(settingsIn);
    }
    private Ian(final IanSettings settingsIn) {
        super(settingsIn);
        //outputSeries:
        final QuoteSource quotes = settingsIn.getChartData().getQuoteSource();
        ianOsc = quotes.getQuote(this, IanProperty.getInstance().getOutputSeriesProperty(IanProperty.OUTPUT_SERIES_IAN_OSC));
        histogram = quotes.getQuote(this, IanProperty.getInstance().getOutputSeriesProperty(IanProperty.OUTPUT_SERIES_HISTOGRAM));
        signalLine = quotes.getQuote(this, IanProperty.getInstance().getOutputSeriesProperty(IanProperty.OUTPUT_SERIES_SIGNAL_LINE));
        outputSeriesByCode.put(ianOsc.getDataSeries().getCode(), ianOsc);
        outputSeriesByCode.put(histogram.getDataSeries().getCode(), histogram);
        outputSeriesByCode.put(signalLine.getDataSeries().getCode(), signalLine);
    }
    
    /**
     * buildStudyData casts the settings to IanSettings, so any other settings type fails with a
     * ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
            return buildStudyData((IanSettings)settings);
        }
        public Ian buildStudyData(final IanSettings settings) {
            return new Ian(settings, null);
        }
    };
    public static final Ian getInstance(final IanSettings settings) {
        return (Ian)INSTANCES_CACHE.get(settings);
    }
    
    //outputseries:
    private final Duplicable ianOsc;
    private final Duplicable histogram;
    private final Duplicable signalLine;
    
    @Override
    public void clearData() {
        ianOsc.clear();
        histogram.clear();
        signalLine.clear();
    }
    
    public final DoubleSeries getHistogram() {
        return histogram;
    }
    
    public final DoubleSeries getIanOsc() {
        return ianOsc;
    }
    
    public final DoubleSeries getSignalLine() {
        return signalLine;
    }
    
    @Override
    public final DoubleSeries getTimeStamps() {
        return ((IanSettings)getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty() {
        // Only the oscillator is checked. In IanAlgo, the signal and histogram start later, so
        // they can be empty while the oscillator is not.
        return ianOsc.isEmpty();
    }
    
    @Override
    public void rebuildData() {
        // The argument order is oscillator, signal line, histogram, which differs from the field
        // order. Swapping the last two would write each series' values into the other.
        StudyAlgorithm.IAN.compute(
            ((IanSettings)getSettings()).getSourceCloses(),
            ((IanSettings)getSettings()).getSf1(),
            ((IanSettings)getSettings()).getSf2(),
            ((IanSettings)getSettings()).getSf3(),
            ianOsc,
            signalLine,
            histogram);
    }
    
    @Override
    public void release() {
        INSTANCES_CACHE.remove(((IanSettings)getSettings()));
    }
    
    @Override
    public void updateData(final boolean update) {
        // Uses the same argument order, plus offset 0 and the update flag, which chooses append
        // over add.
        StudyAlgorithm.IAN.compute(
            ((IanSettings)getSettings()).getSourceCloses(),
            ((IanSettings)getSettings()).getSf1(),
            ((IanSettings)getSettings()).getSf2(),
            ((IanSettings)getSettings()).getSf3(),
            ianOsc,
            signalLine,
            histogram, 0, update);
    }
}
