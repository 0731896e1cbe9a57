/*
 * Holds the checked inputs of one CHV study: two integer periods and the high and low source
 * series. The map constructor reads the periods through ChvProperty and the series by key, and
 * throws IllegalArgumentException for any missing value. The typed constructor packs its arguments
 * into the same maps and delegates, so both paths run the same checks. The getters feed Chv and
 * ChvAlgo, while getInputParameters and getInputSeries rebuild new maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.chv;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class ChvSettings extends StudyDataSettings {

    private final int maPeriod;
    private final int rocPeriod;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;

    public ChvSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        // The superclass receives the raw maps first; the fields below are then extracted from
        // those same maps.
        super(ChvProperty.getInstance(), parameters, series);

        // A null result is rejected with an exception naming the parameter and the study code.
        Integer period = ChvProperty.getInstance().getParameterValue(ChvProperty.INPUT_PARAMETER_PERIOD_MA, parameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + ChvProperty.INPUT_PARAMETER_PERIOD_MA + " specified for study: " + ChvProperty.getInstance().getStudyCode());
        }

        this.maPeriod = period;

        // The same local is reused for the second period and checked the same way.
        period = ChvProperty.getInstance().getParameterValue(ChvProperty.INPUT_PARAMETER_PERIOD_ROC, parameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + ChvProperty.INPUT_PARAMETER_PERIOD_ROC + " specified for study: " + ChvProperty.getInstance().getStudyCode());
        }

        this.rocPeriod = period;

        // Series are looked up by the ChvProperty keys; a key that is absent or mapped to null
        // fails construction.
        this.sourceHighs = series.get(ChvProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + ChvProperty.INPUT_SERIES_HIGHS + " specified for study: " + ChvProperty.getInstance().getStudyCode());
        }
        this.sourceLows = series.get(ChvProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + ChvProperty.INPUT_SERIES_LOWS + " specified for study: " + ChvProperty.getInstance().getStudyCode());
        }

    } 

    public ChvSettings(int maPeriod, int rocPeriod, DoubleSeries sourceHighs, DoubleSeries sourceLows) {
        // Packs the typed arguments into maps so all checks run in one constructor; a null series
        // argument therefore ends in the same exception.
        this(buildInputParameters(maPeriod, rocPeriod), buildInputSeries(sourceHighs, sourceLows));
    }

    private static final Map<String, Object> buildInputParameters(int maPeriod, int rocPeriod) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(ChvProperty.INPUT_PARAMETER_PERIOD_MA, maPeriod);
        result.put(ChvProperty.INPUT_PARAMETER_PERIOD_ROC, rocPeriod);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows) {
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
        result.put(ChvProperty.INPUT_SERIES_HIGHS, sourceHighs);
        result.put(ChvProperty.INPUT_SERIES_LOWS, sourceLows);
        return result;
    }

    public static final ChvSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
        return new ChvSettings(parameters, series);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Builds a new map on each call, so a caller that changes it does not affect the stored
        // periods.
        return buildInputParameters(this.maPeriod, this.rocPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceHighs, this.sourceLows);
    }

    public final int getMaPeriod() {
        return this.maPeriod;
    }

    public final int getRocPeriod() {
        return this.rocPeriod;
    }

    public final DoubleSeries getSourceHighs() {
        return sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return sourceLows;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the algorithm, which needs maPeriod plus rocPeriod points, e.g. 10 + 10 =
        // 20.
        return StudyAlgorithm.CHV.getSourceMinimumPoints(this.maPeriod, this.rocPeriod);
    }

}
