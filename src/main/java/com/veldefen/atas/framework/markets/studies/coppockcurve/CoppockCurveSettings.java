/*
 * Holds the validated inputs of one Coppock Curve study: the short, long and moving-average
 * periods and the closes series. The map constructor hands the raw maps to StudyDataSettings, then
 * reads each value and throws IllegalArgumentException at the first one missing. The int
 * constructor, getInputParameters and getInputSeries rebuild maps from the fields through the same
 * static builders, so those maps use the keys the map constructor reads.
 */
package com.veldefen.atas.framework.markets.studies.coppockcurve;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Coppock Curve settings
 */
public class CoppockCurveSettings extends StudyDataSettings {

    /**
     * Periods of operation
     */
    private final int rocShortPeriod;
    private final int rocLongPeriod;
    private final int maPeriod;

    /**
     * Series data
     */
    private final DoubleSeries sourceCloses;

    /**
     * Creating instance
     * 
     * @param inputParameters
     * @param inputSeries
     */
    public CoppockCurveSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        super(CoppockCurveProperty.getInstance(), inputParameters, inputSeries);

        // get input parameters
        Integer val = CoppockCurveProperty.getInstance().getParameterValue(CoppockCurveProperty.INPUT_PARAMETER_ROC_SHORT_PERIOD, inputParameters, Integer.class);
        // Checks run in the order short, long, moving average, then series, so when several are
        // missing the message names the first in that order.
        if (val != null) {
            rocShortPeriod = val.intValue();
        }
        else {
            throw new IllegalArgumentException("No value for paramer: " +
                    CoppockCurveProperty.INPUT_PARAMETER_ROC_SHORT_PERIOD + " specified for study: " +
                    CoppockCurveProperty.getInstance().getStudyCode());
        }
        
        val = CoppockCurveProperty.getInstance().getParameterValue(CoppockCurveProperty.INPUT_PARAMETER_ROC_LONG_PERIOD, inputParameters, Integer.class);
        if (val != null) {
            rocLongPeriod = val.intValue();
        }
        else {
            throw new IllegalArgumentException("No value for paramer: " +
                    CoppockCurveProperty.INPUT_PARAMETER_ROC_LONG_PERIOD + " specified for study: " +
                    CoppockCurveProperty.getInstance().getStudyCode());
        }
        
        val = CoppockCurveProperty.getInstance().getParameterValue(CoppockCurveProperty.INPUT_PARAMETER_MA_PERIOD, inputParameters, Integer.class);
        if (val != null) {
            maPeriod = val.intValue();
        }
        else {
            throw new IllegalArgumentException("No value for paramer: " +
                    CoppockCurveProperty.INPUT_PARAMETER_MA_PERIOD + " specified for study: " +
                    CoppockCurveProperty.getInstance().getStudyCode());
        }

        // get input series
        sourceCloses = inputSeries.get(CoppockCurveProperty.INPUT_SERIES_CLOSES);
        // Map.get returns null both for an absent key and for a key mapped to null, and both cases
        // are rejected here.
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + CoppockCurveProperty.INPUT_SERIES_CLOSES +
                    " specified for study: " + CoppockCurveProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Creating instance
     * 
     * @param rocShortPeriod
     * @param rocLongPeriod
     * @param maPeriod
     * @param sourceCloses
     */
    public CoppockCurveSettings(int rocShortPeriod, int rocLongPeriod, int maPeriod, DoubleSeries sourceCloses) {
        // The parameters come in the order short, long, moving average, which matches their
        // declaration order in CoppockCurveProperty.
        this(buildInputParameters(rocShortPeriod, rocLongPeriod, maPeriod), buildInputSeries(sourceCloses));
    }

    /**
     * Get series
     * 
     * @param sourceCloses
     * 
     * @return
     */
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        // Returns a fresh HashMap on each call, so callers can change the returned map without
        // affecting this object.
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(CoppockCurveProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return inputSeries;
    }

    /**
     * Get parameter values
     * 
     * @param rocShortPeriod
     * @param rocLongPeriod
     * @param maPeriod
     * 
     * @return
     */
    private static final Map<String, Object> buildInputParameters(int rocShortPeriod, int rocLongPeriod, int maPeriod) {
        // Autoboxing stores each period as an Integer, the type the map constructor asks
        // getParameterValue for, so a round trip through this map gives back the same periods.
        Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put(CoppockCurveProperty.INPUT_PARAMETER_ROC_SHORT_PERIOD, rocShortPeriod);
        inputParameters.put(CoppockCurveProperty.INPUT_PARAMETER_ROC_LONG_PERIOD, rocLongPeriod);
        inputParameters.put(CoppockCurveProperty.INPUT_PARAMETER_MA_PERIOD, maPeriod);
        return inputParameters;
    }

    /**
     * Get instance of Coppock Curve settings from parameters and
     * series
     * 
     * @param inputParameters
     * @param inputSeries
     * 
     * @return
     */
    public static final CoppockCurveSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // Builds a new object on each call; a missing input surfaces as the constructor's
        // IllegalArgumentException.
        return new CoppockCurveSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Rebuilt from the stored periods on each call, so entries in the construction map other
        // than the three periods are not reported.
        return buildInputParameters(rocShortPeriod, rocLongPeriod, maPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getRocShortPeriod() {
        return rocShortPeriod;
    }

    public final int getRocLongPeriod() {
        return rocLongPeriod;
    }
    
    public final int getMaPeriod() {
        return maPeriod;
    }

    /**
     * Get input series
     * 
     * @return
     */
    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    /**
     * Get minimum source points
     * 
     * @return
     */
    @Override
    public int getSourceMinimumPoints() {
        // Passes the long period first. CoppockCurveAlgo computes this as the larger ROC period
        // plus maPeriod, so the defaults of long 14, short 11 and moving average 10 give 24.
        return StudyAlgorithm.COP.getSourceMinimumPoints(rocLongPeriod, rocShortPeriod, maPeriod);
    }

}
