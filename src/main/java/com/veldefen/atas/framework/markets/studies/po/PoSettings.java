/*
 * Holds and validates the inputs of the PO study: three integer parameters (period, basis,
 * signalPeriod) and three source series (highs, lows, closes). Both constructors end in the
 * map-based one. It passes the raw maps to StudyDataSettings along with PoProperty's descriptor,
 * then pulls out each value. At the first absent one it throws IllegalArgumentException naming the
 * key and the study code. The map getters rebuild their maps from the stored fields, and the
 * minimum-points figure is delegated to the PO algorithm using the period alone.
 */
package com.veldefen.atas.framework.markets.studies.po;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PoSettings extends StudyDataSettings {

    private final int period;
    private final int basis;
    private final int signalPeriod;

    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    public PoSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        // The superclass receives the maps before any of the checks below, so validation here only
        // runs once the super constructor has returned.
        super(com.veldefen.atas.framework.markets.studies.po.PoProperty.getInstance(), inputParameters, inputSeries);
        // A null result is rejected explicitly because assigning it to the int field would
        // otherwise fail with a NullPointerException on unboxing instead of a message naming the
        // parameter.
        final Integer periodValue = PoProperty.getInstance().getParameterValue("period", inputParameters, Integer.class);
        if (periodValue == null) {
            throw new IllegalArgumentException("No value for paramer: period specified for study: " + PoProperty.getInstance().getStudyCode());
        }
        this.period = periodValue;
        final Integer basisValue = PoProperty.getInstance().getParameterValue("basis", inputParameters, Integer.class);
        if (basisValue == null) {
            throw new IllegalArgumentException("No value for paramer: basis specified for study: " + PoProperty.getInstance().getStudyCode());
        }
        this.basis = basisValue;
        final Integer signalPeriodValue = PoProperty.getInstance().getParameterValue("signalPeriod", inputParameters, Integer.class);
        if (signalPeriodValue == null) {
            throw new IllegalArgumentException("No value for paramer: signalPeriod specified for study: " + PoProperty.getInstance().getStudyCode());
        }
        this.signalPeriod = signalPeriodValue;

        // Series are read straight from the map with no fallback, so a key mapped to null fails
        // exactly like a missing key.
        this.sourceHighs = inputSeries.get("highs");
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: highs specified for study: " + PoProperty.getInstance().getStudyCode());
        }
        this.sourceLows = inputSeries.get("lows");
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: lows specified for study: " + PoProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = inputSeries.get("closes");
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: closes specified for study: " + PoProperty.getInstance().getStudyCode());
        }
    }

    public PoSettings(final int period, final int basis, final int signalPeriod, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
        // Packs the typed arguments into maps so all validation lives in the map constructor; a
        // null series passed here therefore ends in IllegalArgumentException rather than being
        // stored.
        this(buildInputParameters(period, basis, signalPeriod), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
    }

    /**
     * These keys must stay identical to the ones looked up in the map constructor, otherwise an
     * object built through the typed constructor would reject its own map.
     */
    private static final Map<String, Object> buildInputParameters(final int period, final int basis, final int signalPeriod) {
        final Map<String, Object> result = new HashMap<>();
        result.put("period", period);
        result.put("basis", basis);
        result.put("signalPeriod", signalPeriod);
        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> result = new HashMap<>();
        result.put("highs", sourceHighs);
        result.put("lows", sourceLows);
        result.put("closes", sourceCloses);
        return result;
    }

    public static final PoSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        return new PoSettings(inputParameters, inputSeries);
    }

    public final int getBasis() {
        return basis;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new HashMap is built on every call, so a caller editing the returned map cannot change
        // this object's values.
        return buildInputParameters(period, basis, signalPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    public final int getSignalPeriod() {
        return signalPeriod;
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
        // Only period reaches the algorithm here; basis and signalPeriod play no part in how many
        // source points are required.
        return StudyAlgorithm.PO.getSourceMinimumPoints(period);
    }
}
