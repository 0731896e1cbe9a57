/*
 * Holds the checked inputs of a HEMA study: period, trend period and the source close series. The
 * map-based constructor reads each parameter through HemaProperty.getParameterValue and the series
 * by name, and fails on any that is missing; the typed constructor builds those maps and delegates
 * to it. The getters feed Hema's compute calls, and getInputParameters and getInputSeries build
 * new maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.hema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * @see Hema
 */
public class HemaSettings extends StudyDataSettings {
    private final int period;
    private final int trendPeriod;
    private final DoubleSeries sourceCloses;

    /**
     * @see StudyDataSettings#StudyDataSettings(StudyProperty, Map, Map)
     */
    public HemaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(HemaProperty.getInstance(), inputParameters, inputSeries);

        // Read as an Integer through HemaProperty; a null result fails here, before it is unboxed
        // into the int field.
        final Integer period = HemaProperty.getInstance().getParameterValue(HemaProperty.INPUT_PARAMETER_PERIOD, inputParameters,
                Integer.class);
        if (period == null) {
            throw new IllegalArgumentException("No value for paramer: " + HemaProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
                    + HemaProperty.getInstance().getStudyCode());
        }
        this.period = period;

        // Checked after period, so a map missing both values reports only period.
        final Integer trendPeriod = HemaProperty.getInstance().getParameterValue(HemaProperty.INPUT_PARAMETER_TREND_PERIOD, inputParameters,
                Integer.class);
        if (trendPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + HemaProperty.INPUT_PARAMETER_TREND_PERIOD + " specified for study: "
                    + HemaProperty.getInstance().getStudyCode());
        }
        this.trendPeriod = trendPeriod;

        // The series is checked last, after both parameters.
        this.sourceCloses = inputSeries.get(HemaProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + HemaProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + HemaProperty.getInstance().getStudyCode());
        }

    }

    public HemaSettings(final int period, final int trendPeriod, final DoubleSeries sourceCloses) {
        // The ints are boxed into the map and read back through getParameterValue in the delegated
        // constructor.
        this(buildInputParameters(period, trendPeriod), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(final int period, final int trendPeriod) {
        final Map<String, Object> result = new HashMap<>();
        result.put(HemaProperty.INPUT_PARAMETER_PERIOD, period);
        result.put(HemaProperty.INPUT_PARAMETER_TREND_PERIOD, trendPeriod);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> result = new HashMap<>();
        result.put(HemaProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return result;
    }

    public static final HemaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new HemaSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // Builds a new map on each call from the stored values, for example period 89 and trend
        // period 144.
        return HemaSettings.buildInputParameters(this.getPeriod(), this.getTrendPeriod());
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return HemaSettings.buildInputSeries(this.sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    /**
     * @see StudyDataSettings#getSourceMinimumPoints()
     */
    @Override
    public int getSourceMinimumPoints() {
        // Passes both periods on, but the HEMA algorithm returns 1 whatever their values.
        return StudyAlgorithm.HEMA.getSourceMinimumPoints(this.period, this.trendPeriod);
    }

    public final int getTrendPeriod() {
        return this.trendPeriod;
    }
}
