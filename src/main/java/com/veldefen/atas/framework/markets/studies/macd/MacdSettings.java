/*
 * Holds the parameters of one MACD study: the three period values and the closes series, all in
 * final fields. Both constructors end in the map-based one, which passes the raw maps to the
 * superclass and then pulls each value through MacdProperty, throwing IllegalArgumentException as
 * soon as any is missing. The input getters rebuild maps from the stored fields, and
 * getSourceMinimumPoints derives the history the study needs from the MACD algorithm.
 */
package com.veldefen.atas.framework.markets.studies.macd;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MacdSettings extends StudyDataSettings {
    private final double sf1;
    private final double sf2;
    private final double sf3;
    private final DoubleSeries sourceCloses;

    public MacdSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        super(MacdProperty.getInstance(), inputParameters, inputSeries);
        // getParameterValue is asked for a Double; a null result raises IllegalArgumentException
        // naming the parameter and the study code.
        Double value = MacdProperty.getInstance().getParameterValue(MacdProperty.INPUT_PARAMETER_SF1, inputParameters, Double.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " + MacdProperty.INPUT_PARAMETER_SF1 + " specified for study: " + MacdProperty.getInstance().getStudyCode());
        }
        this.sf1 = value;

        value = MacdProperty.getInstance().getParameterValue(MacdProperty.INPUT_PARAMETER_SF2, inputParameters, Double.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " + MacdProperty.INPUT_PARAMETER_SF2 + " specified for study: " + MacdProperty.getInstance().getStudyCode());
        }
        this.sf2 = value;

        value = MacdProperty.getInstance().getParameterValue(MacdProperty.INPUT_PARAMETER_SF3, inputParameters, Double.class);
        if (value == null) {
            throw new IllegalArgumentException("No value for paramer: " + MacdProperty.INPUT_PARAMETER_SF3 + " specified for study: " + MacdProperty.getInstance().getStudyCode());
        }
        this.sf3 = value;

        // The series is read straight from the map by the closes key; a null entry throws, so
        // sourceCloses is never null once construction succeeds.
        DoubleSeries series = inputSeries.get(MacdProperty.INPUT_SERIES_CLOSES);
        if (series == null) {
            throw new IllegalArgumentException("No series: " + MacdProperty.INPUT_SERIES_CLOSES + " specified for study: " + MacdProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = series;
    }

    /**
     * Wraps the arguments in fresh maps so they pass the same checks as map-based callers.
     */
    public MacdSettings(double sf1, double sf2, double sf3, DoubleSeries sourceCloses) {
        this(buildInputParameters(sf1, sf2, sf3), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(double sf1, double sf2, double sf3) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        // The doubles are autoboxed to Double, the type the map-based constructor requests.
        inputParameters.put(MacdProperty.INPUT_PARAMETER_SF1, sf1);
        inputParameters.put(MacdProperty.INPUT_PARAMETER_SF2, sf2);
        inputParameters.put(MacdProperty.INPUT_PARAMETER_SF3, sf3);
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(MacdProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }

    public static final MacdSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        return new MacdSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Returns a new map on every call, so changes a caller makes to it do not reach this
        // settings object.
        return buildInputParameters(this.sf1, this.sf2, this.sf3);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceCloses);
    }

    public final double getSf1() {
        return this.sf1;
    }

    public final double getSf2() {
        return this.sf2;
    }

    public final double getSf3() {
        return this.sf3;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // With the defaults 12, 26 and 9 this yields 34.
        return StudyAlgorithm.MACD.getSourceMinumumPoints(this.sf1, this.sf2, this.sf3);
    }
}
