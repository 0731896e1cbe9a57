/*
 * Holds and validates the inputs of the KO study: three integer periods (fast, slow, signal) and
 * four price series (highs, lows, closes, volumes). Both constructors end in the map-based one. It
 * hands the raw maps to StudyDataSettings, then reads each value back and throws
 * IllegalArgumentException naming the missing key and the study code. After construction the
 * fields never change, and the map getters rebuild fresh maps from them. The minimum number of
 * source points is delegated to StudyAlgorithm.KO with the three periods.
 */
package com.veldefen.atas.framework.markets.studies.ko;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class KoSettings extends StudyDataSettings {

    /**
     * A plain factory over the map constructor; each call yields a new object and repeats the
     * validation.
     */
    public static final KoSettings getInstance(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        return new KoSettings(inputParameters, inputSeries);
    }

    /**
     * Builds the series map under the same four keys the map constructor reads. A null series is
     * stored as is and is rejected only later, by that constructor.
     */
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs,
            final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put("highs", sourceHighs);
        inputSeries.put("lows", sourceLows);
        inputSeries.put("closes", sourceCloses);
        inputSeries.put("volumes", sourceVolumes);
        return inputSeries;
    }

    /**
     * Boxes the three periods into a fresh map keyed by the names the map constructor looks up;
     * for example (3, 10, 9) gives {fastPeriod=3, slowPeriod=10, signalPeriod=9}.
     */
    private static final Map<String, Object> buildInputParameters(final int fastPeriod,
            final int slowPeriod,
            final int signalPeriod) {
        final Map<String, Object> inputParameters = new HashMap<String, Object>();
        inputParameters.put("fastPeriod", fastPeriod);
        inputParameters.put("slowPeriod", slowPeriod);
        inputParameters.put("signalPeriod", signalPeriod);
        return inputParameters;
    }

    private final int fastPeriod;

    private final int slowPeriod;

    private final int signalPeriod;

    private final DoubleSeries sourceHighs;

    private final DoubleSeries sourceLows;

    private final DoubleSeries sourceCloses;

    private final DoubleSeries sourceVolumes;

    public KoSettings(final Map<String, Object> inputParameters,
            final Map<String, DoubleSeries> inputSeries) {
        // Java requires the super call first, so the superclass receives the maps before any of
        // the checks below run.
        super(KoProperty.getInstance(), inputParameters, inputSeries);

        // The value is looked up through KoProperty rather than with a plain map get. It must be
        // tested for null before it is unboxed into the int field, or a missing value would
        // surface as a NullPointerException instead of the descriptive error.
        final Integer aFastPeriod = KoProperty.getInstance().getParameterValue(
                "fastPeriod", inputParameters, Integer.class);
        if (aFastPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: fastPeriod specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }
        this.fastPeriod = aFastPeriod;

        final Integer aSlowPeriod = KoProperty.getInstance().getParameterValue(
                "slowPeriod", inputParameters, Integer.class);
        if (aSlowPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: slowPeriod specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }
        this.slowPeriod = aSlowPeriod;

        final Integer aSignalPeriod = KoProperty.getInstance().getParameterValue(
                "signalPeriod", inputParameters, Integer.class);
        if (aSignalPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: signalPeriod specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }
        this.signalPeriod = aSignalPeriod;

        // Series are read straight from the map with no property lookup; an absent key and a key
        // mapped to null both end in the exception below.
        this.sourceHighs = inputSeries.get("highs");
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: highs specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }

        this.sourceLows = inputSeries.get("lows");
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: lows specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }

        this.sourceCloses = inputSeries.get("closes");
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: closes specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }

        this.sourceVolumes = inputSeries.get("volumes");
        if (this.sourceVolumes == null) {
            throw new IllegalArgumentException("No series: volumes specified for study: "
                    + KoProperty.getInstance().getStudyCode());
        }
    }

    public KoSettings(final int fastPeriod, final int slowPeriod, final int signalPeriod,
            final DoubleSeries sourceHighs,
            final DoubleSeries sourceLows,
            final DoubleSeries sourceCloses,
            final DoubleSeries sourceVolumes) {
        // Routes the typed values through the same maps, so this path gets identical validation
        // and superclass setup.
        this(buildInputParameters(fastPeriod, slowPeriod, signalPeriod), buildInputSeries(
                sourceHighs, sourceLows, sourceCloses, sourceVolumes));
    }

    public final int getFastPeriod() {
        return this.fastPeriod;
    }

    /**
     * Returns a new map on each call, so a caller that edits it does not change this object's
     * periods.
     */
    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(this.fastPeriod, this.slowPeriod, this.signalPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses,
                this.sourceVolumes);
    }

    public final int getSignalPeriod() {
        return this.signalPeriod;
    }

    public final int getSlowPeriod() {
        return this.slowPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    public final DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
        return this.sourceLows;
    }

    /**
     * The count depends only on the three periods, not on how long the series are.
     */
    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.KO.getSourceMinimumPoints(this.fastPeriod, this.slowPeriod,
                this.signalPeriod);
    }

    public final DoubleSeries getSourceVolumes() {
        return this.sourceVolumes;
    }
}
