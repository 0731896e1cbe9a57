/*
 * Carries the four periods and the closes series for one TSI study instance. The map constructor
 * reads every parameter through TsiProperty and throws IllegalArgumentException naming the first
 * missing one. The typed constructor packs its arguments into maps and delegates, so both paths
 * share the same checks. getInputParameters and getInputSeries rebuild fresh maps from the stored
 * fields, and getSourceMinimumPoints asks the TSI algorithm how much history the four periods
 * need.
 */
package com.veldefen.atas.framework.markets.studies.tsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class TsiSettings extends StudyDataSettings {
    private final int shortPeriod;
    private final int longPeriod;
    private final int signalPeriod;
    private final int momPeriod;
    private final DoubleSeries sourceCloses;

    public TsiSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // The superclass gets the raw maps before any check below runs.
        super(TsiProperty.getInstance(), inputParameters, inputSeries);

        final TsiProperty tsiProperty = TsiProperty.getInstance();

        // Checks run in order short, long, signal, momentum, then closes, so when several are
        // absent the exception names the earliest in that order.
        Integer shortPeriod = tsiProperty.getParameterValue(TsiProperty.INPUT_PARAMETER_SHORT_PERIOD, inputParameters, Integer.class);
        if (shortPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsiProperty.INPUT_PARAMETER_SHORT_PERIOD + " specified for study: " + tsiProperty.getStudyCode());
        } else {
            this.shortPeriod = shortPeriod.intValue();
        }

        Integer longPeriod = tsiProperty.getParameterValue(TsiProperty.INPUT_PARAMETER_LONG_PERIOD, inputParameters, Integer.class);
        if (longPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsiProperty.INPUT_PARAMETER_LONG_PERIOD + " specified for study: " + tsiProperty.getStudyCode());
        } else {
            this.longPeriod = longPeriod.intValue();
        }
        
        Integer signalPeriod = tsiProperty.getParameterValue(TsiProperty.INPUT_PARAMETER_SIGNAL_PERIOD, inputParameters, Integer.class);
        if (signalPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsiProperty.INPUT_PARAMETER_SIGNAL_PERIOD + " specified for study: " + tsiProperty.getStudyCode());
        } else {
            this.signalPeriod = signalPeriod.intValue();
        }

        Integer momPeriod = tsiProperty.getParameterValue(TsiProperty.INPUT_PARAMETER_MOM_PERIOD, inputParameters, Integer.class);
        if (momPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TsiProperty.INPUT_PARAMETER_MOM_PERIOD + " specified for study: " + tsiProperty.getStudyCode());
        } else {
            this.momPeriod = momPeriod.intValue();
        }

        // The series is taken straight from the map; only its presence is checked.
        this.sourceCloses = inputSeries.get(TsiProperty.INPUT_SERIES_CLOSES);

        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + TsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + tsiProperty.getStudyCode());
        }
    }

    public TsiSettings(int shortPeriod, int longPeriod, int signalPeriod, int momPeriod, DoubleSeries sourceCloses) {
        // Example: new TsiSettings(13, 25, 7, 1, closes) builds the same maps a caller would pass
        // and runs the same validation on them.
        this(buildInputParameters(shortPeriod, longPeriod, signalPeriod, momPeriod), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int shortPeriod, int longPeriod, int signalPeriod, int momPeriod) {
        final Map<String, Object> result = new HashMap<String, Object>();

        result.put(TsiProperty.INPUT_PARAMETER_SHORT_PERIOD, shortPeriod);
        result.put(TsiProperty.INPUT_PARAMETER_LONG_PERIOD, longPeriod);
        result.put(TsiProperty.INPUT_PARAMETER_SIGNAL_PERIOD, signalPeriod);
        result.put(TsiProperty.INPUT_PARAMETER_MOM_PERIOD, momPeriod);

        return result;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

        result.put(TsiProperty.INPUT_SERIES_CLOSES, sourceCloses);

        return result;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map per call, built from the final fields, so callers cannot alter this object
        // through it.
        return buildInputParameters(shortPeriod, longPeriod, signalPeriod, momPeriod);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getLongPeriod() {
        return longPeriod;
    }

    public final int getMomPeriod() {
        return momPeriod;
    }

    public final int getShortPeriod() {
        return shortPeriod;
    }

    public final int getSignalPeriod() {
        return signalPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // With defaults 13, 25, 7 and 1 this returns 44, the sum of the periods less 2.
        return StudyAlgorithm.TSI.getSourceMinimumPoints(shortPeriod, longPeriod, signalPeriod, momPeriod);
    }

    public static final TsiSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        // Always constructs a new object; no caching happens here.
        return new TsiSettings(inputParameters, inputSeries);
    }

}
