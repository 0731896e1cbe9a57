/*
 * Carries the period, displacement and closes series for one TSF study instance. The map
 * constructor does all validation, reading each value through TsfProperty and throwing
 * IllegalArgumentException when one is missing; the typed constructor only packs its arguments
 * into maps and delegates. getInputParameters and getInputSeries rebuild fresh maps from the
 * stored fields on every call.
 */
package com.veldefen.atas.framework.markets.studies.tsf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class TsfSettings extends StudyDataSettings {
    private final int period;
    private final int displacement;
    private final DoubleSeries sourceCloses;

    public TsfSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // The superclass receives the raw maps before any check below runs.
        super(TsfProperty.getInstance(), inputParameters, inputSeries);

        final TsfProperty tsfProperty = TsfProperty.getInstance();

        // Lookup and conversion to Integer are left to TsfProperty; a null result counts as
        // absent.
        Integer period = tsfProperty.getParameterValue(TsfProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsfProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + tsfProperty.getStudyCode());
        } else {
            this.period = period.intValue();
        }

        Integer displacement = tsfProperty.getParameterValue(TsfProperty.INPUT_PARAMETER_DISPLACEMENT, inputParameters, Integer.class);
        if (displacement == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsfProperty.INPUT_PARAMETER_DISPLACEMENT + " specified for study: " + tsfProperty.getStudyCode());
        } else {
            this.displacement = displacement.intValue();
        }

        // The closes series is read straight from the map; only its presence is checked.
        this.sourceCloses = inputSeries.get(TsfProperty.INPUT_SERIES_CLOSES);

        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + TsfProperty.INPUT_SERIES_CLOSES + " specified for study: " + tsfProperty.getStudyCode());
        }
    }

    public TsfSettings(int period, int displacement, DoubleSeries sourceCloses) {
        // Example: new TsfSettings(9, 3, closes) builds {period=9, displacement=3} and
        // {closes=closes} and validates them like any other maps.
        this(buildInputParameters(period,displacement), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int period, int displacement) {
        final Map<String, Object> result = new HashMap<String, Object>();

        result.put(TsfProperty.INPUT_PARAMETER_PERIOD, period);
        result.put(TsfProperty.INPUT_PARAMETER_DISPLACEMENT, displacement);

        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

        result.put(TsfProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return result;
    }

    public final int getDisplacement() {
        return displacement;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map per call, so a caller changing it never reaches the final fields.
        return buildInputParameters(period, displacement);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // The algorithm returns period here, whatever the displacement.
        return StudyAlgorithm.TSF.getSourceMinimumPoints(period, displacement);
    }

    public static final TsfSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // Always constructs a new object; nothing is looked up.
        return new TsfSettings(inputParameters, inputSeries);
    }

}
