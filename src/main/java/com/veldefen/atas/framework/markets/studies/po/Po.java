/*
 * Keeps the three output series of a projection oscillator study (oscillator, signal and
 * difference), plus six scratch series the PO algorithm writes its intermediate results into.
 * Instances come from a shared StudyDataCache through getInstance, and release removes their
 * settings from it. The constructor takes all nine series from the chart's quote source but
 * registers only the three outputs by code. rebuildData and updateData pass the settings' inputs,
 * all scratch series and all outputs to StudyAlgorithm.PO, for a full rebuild or for index 0 only.
 */
package com.veldefen.atas.framework.markets.studies.po;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Po extends StudyData
{
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings studyDataSettings)
        {
            // Settings of any other type fail here with ClassCastException.
            return buildStudyData((PoSettings) studyDataSettings);
        }

        public Po buildStudyData(PoSettings settings)
        {
            return new Po(settings);
        }
    };

    //Output
    private final Duplicable oscillator;
    private final Duplicable signal;
    private final Duplicable difference;

    //temp
    private final Duplicable tempSlopeHigh;
    private final Duplicable tempSlopeLow;
    private final Duplicable tempUpper;
    private final Duplicable tempLower;
    private final Duplicable tempAverage;
    private final Duplicable tempProjectionOscillator;


    private Po(PoSettings settings) {
        super(settings);
        final QuoteSource h = settings.getChartData().getQuoteSource();
        oscillator = h.getQuote(this, PoProperty.getInstance().getOutputSeriesProperty(PoProperty.OUTPUT_SERIES_OSCILLATOR));
        signal = h.getQuote(this, PoProperty.getInstance().getOutputSeriesProperty(PoProperty.OUTPUT_SERIES_SIGNAL));
        difference = h.getQuote(this, PoProperty.getInstance().getOutputSeriesProperty(PoProperty.OUTPUT_SERIES_DIFFERENCE));
        // Scratch series are requested with a null descriptor and are never put in
        // outputSeriesByCode, so they cannot be found by code.
        tempSlopeHigh = h.getQuote(this, null);
        tempSlopeLow = h.getQuote(this, null);
        tempUpper = h.getQuote(this, null);
        tempLower = h.getQuote(this, null);
        tempAverage = h.getQuote(this, null);
        tempProjectionOscillator = h.getQuote(this, null);
        // Only the three outputs are exposed through outputSeriesByCode.
        outputSeriesByCode.put(oscillator.getDataSeries().getCode(), oscillator);
        outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);
        outputSeriesByCode.put(difference.getDataSeries().getCode(), difference);
    }

    public static final Po getInstance(PoSettings settings){
        return (Po) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
        // rebuildData does not rely on this method, since the full PO compute clears all nine
        // series itself before refilling them.
        oscillator.clear();
        signal.clear();
        difference.clear();
        tempUpper.clear();
        tempLower.clear();
        tempAverage.clear();
        tempProjectionOscillator.clear();
    }

    public DoubleSeries getDifference()
    {
        return difference;
    }

    public DoubleSeries getOscillator()
    {
        return oscillator;
    }

    public DoubleSeries getSignal()
    {
        return signal;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Values line up with the parent study's time axis, because the study has none of its own.
        return getSettings().getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        // Emptiness is judged by the oscillator, from which both signal and difference are
        // derived.
        return oscillator.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The argument order must match PoAlgo.compute exactly: period, basis, signalPeriod, the
        // six scratch series, then oscillator, signal and difference.
        StudyAlgorithm.PO.compute(((PoSettings) getSettings()).getSourceHighs(), ((PoSettings) getSettings()).getSourceLows(), ((PoSettings) getSettings()).getSourceCloses(), ((PoSettings) getSettings()).getPeriod(), ((PoSettings) getSettings()).getBasis(), ((PoSettings) getSettings()).getSignalPeriod(),tempSlopeHigh,tempSlopeLow,tempUpper,tempLower,tempAverage,tempProjectionOscillator,oscillator,signal,difference);
    }

    @Override
    public void release() {
        INSTANCES_CACHE.remove((PoSettings) getSettings());
    }

    @Override
    public void updateData(boolean bChange) {
        // Only index 0 is recomputed. bChange is passed on as bOnceUpdate, which picks append over
        // add.
        StudyAlgorithm.PO.compute(((PoSettings) getSettings()).getSourceHighs(), ((PoSettings) getSettings()).getSourceLows(), ((PoSettings) getSettings()).getSourceCloses(), ((PoSettings) getSettings()).getPeriod(), ((PoSettings) getSettings()).getBasis(), ((PoSettings) getSettings()).getSignalPeriod(),tempSlopeHigh,tempSlopeLow,tempUpper,tempLower,tempAverage,tempProjectionOscillator,oscillator,signal,difference,0, bChange);
    }
}
