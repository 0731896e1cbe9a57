/*
 * Holds the fixed inputs of one slow stochastic study: k, slowPeriod, fastPeriod, and the highs,
 * lows and closes series. The map constructor is the single validation path: it reads each
 * parameter and series by the keys PksProperty defines, and throws IllegalArgumentException if any
 * is missing. The typed constructor packs its arguments into such maps and delegates to it.
 * getInputParameters and getInputSeries rebuild fresh maps from the fields on each call.
 * getSourceMinimumPoints asks the PKS algorithm how much history these values need.
 */
package com.veldefen.atas.framework.markets.studies.pks;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PksSettings extends StudyDataSettings {

    private final int k;
    private final int slowPeriod;
    private final int fastPeriod;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    public PksSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        // The base class gets the raw maps before any field is parsed or checked.
        super(PksProperty.getInstance(), parameters, series);
        // Set parameters
        Integer param = PksProperty.getInstance().getParameterValue(PksProperty.INPUT_PARAMETER_K, parameters, Integer.class);
        if (param == null) {
            throw new IllegalArgumentException("No value for paramer: " + PksProperty.INPUT_PARAMETER_K
                    + " specified for study: " + PksProperty.getInstance().getStudyCode());
        }
        // Unboxing a null Integer would throw NullPointerException, so this assignment depends on
        // the check above.
        k = param;
        // The same local is reused for each parameter. Each read is checked before its value is
        // stored.
        param = PksProperty.getInstance().getParameterValue(PksProperty.INPUT_PARAMETER_SLOW_PERIOD, parameters, Integer.class);
        if (param == null) {
            throw new IllegalArgumentException("No value for paramer: " + PksProperty.INPUT_PARAMETER_SLOW_PERIOD
                    + " specified for study: " + PksProperty.getInstance().getStudyCode());
        }
        slowPeriod = param;

        param = PksProperty.getInstance().getParameterValue(PksProperty.INPUT_PARAMETER_FAST_PERIOD, parameters, Integer.class);
        if (param == null) {
            throw new IllegalArgumentException("No value for paramer: " + PksProperty.INPUT_PARAMETER_FAST_PERIOD
                    + " specified for study: " + PksProperty.getInstance().getStudyCode());
        }
        fastPeriod = param;

        // Set series
        sourceHighs = series.get(PksProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + PksProperty.INPUT_SERIES_HIGHS + " specified for study: " + PksProperty.getInstance().getStudyCode());
        }
        sourceLows = series.get(PksProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + PksProperty.INPUT_SERIES_LOWS + " specified for study: " + PksProperty.getInstance().getStudyCode());
        }
        sourceCloses = series.get(PksProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + PksProperty.INPUT_SERIES_CLOSES
                    + " specified for study: " + PksProperty.getInstance().getStudyCode());

        }
    }

    /**
     * Typed values go through the same map path, so both constructors apply identical checks.
     */
    public PksSettings(final int k, final int slowPeriod, final int fastPeriod,
                       final DoubleSeries sourceHighs,
                       final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
        // A call to this(...) must come first in a constructor, so the maps are built by static
        // helpers.
        this(buildInputParameters(k, slowPeriod, fastPeriod),
                buildInputSeries(sourceHighs, sourceLows, sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(final int k, final int slowPeriod, final int fastPeriod) {
        // A new map on every call, so changing it never alters these settings.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PksProperty.INPUT_PARAMETER_K, k);
        parameters.put(PksProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
        parameters.put(PksProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
        return parameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs,
                                                                    final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(PksProperty.INPUT_SERIES_HIGHS, sourceHighs);
        series.put(PksProperty.INPUT_SERIES_LOWS, sourceLows);
        series.put(PksProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return series;
    }

    /**
     * No caching here: every call makes a new settings object, and so runs the checks again.
     */
    public static final PksSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
        return new PksSettings(parameters, series);
    }

    public final int getFastPeriod() {
        return fastPeriod;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // The map is rebuilt from the parsed fields, so it holds exactly the three known keys even
        // if the original map had extras.
        return buildInputParameters(k, slowPeriod, fastPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
    }

    public final int getK() {
        return k;
    }

    public final int getSlowPeriod() {
        return slowPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    public final DoubleSeries getSourceHighs() {
        return sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return sourceLows;
    }

    @Override
    public int getSourceMinimumPoints() {
        // With defaults 5, 5 and 8 this returns 5+5+8-2 = 16.
        return StudyAlgorithm.PKS.getSourceMinimumPoints(k, slowPeriod, fastPeriod);
    }
}
