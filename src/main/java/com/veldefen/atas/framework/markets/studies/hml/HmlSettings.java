/*
 * Carries the inputs of one HML study, a high series and a low series, in the key/value form the
 * framework uses. Both constructors end in the map-based one, which looks up each series by its
 * HmlProperty key and fails construction when either is missing. There are no parameters, so the
 * parameter map is always empty. The getters rebuild fresh maps from the two stored series.
 */
package com.veldefen.atas.framework.markets.studies.hml;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class HmlSettings extends StudyDataSettings {

    // # public interface

    public HmlSettings(final DoubleSeries sourceHighs,
                       final DoubleSeries sourceLows) {
        // The two-series constructor wraps its arguments in maps under the HmlProperty keys and
        // goes through the same checks as the map constructor.
        this(buildInputParameters(),
                buildInputSeries(sourceHighs, sourceLows));
    }

    public HmlSettings(
            final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        super(HmlProperty.getInstance(), inputParameters, inputSeries);
        // The highs are read first, so when both series are absent the exception names "highs".
        this.sourceHighs =
                inputSeries.get(HmlProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + HmlProperty.INPUT_SERIES_HIGHS +
                    " specified for study: " + HmlProperty.getInstance().getStudyCode());
        }
        this.sourceLows =
                inputSeries.get(HmlProperty.INPUT_SERIES_LOWS);
        // After both checks pass, every HmlSettings instance holds two non-null series.
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + HmlProperty.INPUT_SERIES_LOWS +
                    " specified for study: " + HmlProperty.getInstance().getStudyCode());
        }
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new empty HashMap is returned on each call, since the study takes no parameters.
        return buildInputParameters();
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceHighs, sourceLows);
    }

    public final DoubleSeries getSourceHighs() {
        return sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return sourceLows;
    }

    // # private implementation

    private static final Map<String, Object> buildInputParameters() {
        Map<String, Object> inputParameters =
                new HashMap<String, Object>();
        return inputParameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(
            final DoubleSeries sourceHighs,
            final DoubleSeries sourceLows) {
        final Map<String, DoubleSeries> inputSeries =
                new HashMap<String, DoubleSeries>();
        inputSeries.put(HmlProperty.INPUT_SERIES_HIGHS,
                sourceHighs);
        inputSeries.put(HmlProperty.INPUT_SERIES_LOWS,
                sourceLows);
        return inputSeries;
    }

    @Override
    public int getSourceMinimumPoints() {
        // A single bar is enough, because each value uses only that bar's high and low.
        return StudyAlgorithm.HML.getRequiredPoints();
    }

    public final static HmlSettings getInstance(
            Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        // This always builds a new object; instance sharing happens only in the Hml cache.
        return new HmlSettings(inputParameters, inputSeries);
    }

    private final DoubleSeries sourceHighs;

    private final DoubleSeries sourceLows;

}
