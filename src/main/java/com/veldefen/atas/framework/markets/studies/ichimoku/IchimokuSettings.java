/*
 * Carries the inputs of one Ichimoku study: three periods and the highs, lows and closes series.
 * Both constructors end in the map-based one. It hands the maps to StudyDataSettings, then
 * extracts and checks each value, throwing IllegalArgumentException if any period or series is
 * missing. Ichimoku's rebuildData and updateData read the getters. getInputParameters and
 * getInputSeries build fresh maps from the fields on every call.
 */
package com.veldefen.atas.framework.markets.studies.ichimoku;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class IchimokuSettings extends StudyDataSettings {

    /**
     * These hold the period lengths in bars for tenkan, kinjun and span B. The names reflect only
     * the defaults; whatever value the caller passes is kept.
     */
    private final int period9;
    private final int period26;
    private final int period52;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    /**
     * The ints are boxed to Integer under IchimokuProperty's parameter names, matching what the
     * map constructor reads back as Integer.
     */
    private static final Map<String, Object> buildInputParameters(final int period9, final int period26, final int period52) {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(IchimokuProperty.INPUT_PARAMETER_PERIOD9, period9);
        parameters.put(IchimokuProperty.INPUT_PARAMETER_PERIOD26, period26);
        parameters.put(IchimokuProperty.INPUT_PARAMETER_PERIOD52, period52);
        return parameters;
    }

    /**
     * The keys are IchimokuProperty's input series names. A null argument is stored as is and
     * later rejected by the map constructor.
     */
    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries actualHighs, final DoubleSeries actualLows,
        final DoubleSeries actualCloses) {
        final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(IchimokuProperty.INPUT_SERIES_HIGHS, actualHighs);
        series.put(IchimokuProperty.INPUT_SERIES_LOWS, actualLows);
        series.put(IchimokuProperty.INPUT_SERIES_CLOSES, actualCloses);
        return series;
    }

    /**
     * Always creates a new object; unlike Ichimoku.getInstance, nothing is cached here.
     */
    public static final IchimokuSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
        return new IchimokuSettings(parameters, inputSeries);
    }

    public IchimokuSettings(final int period9, final int period26, final int period52, final DoubleSeries actualHighs, final DoubleSeries actualLows,
        final DoubleSeries actualCloses) {
        // Both constructors go through the maps, so they share one validation path.
        this(buildInputParameters(period9, period26, period52), buildInputSeries(actualHighs, actualLows, actualCloses));
    }

    public IchimokuSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
        super(IchimokuProperty.getInstance(), parameters, inputSeries);

        // getParameterValue does the lookup and typing. A null result, from a missing key or
        // otherwise, aborts construction before any series is read.
        final Integer period9 = IchimokuProperty.getInstance().getParameterValue(IchimokuProperty.INPUT_PARAMETER_PERIOD9, parameters, Integer.class);
        if (period9 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IchimokuProperty.INPUT_PARAMETER_PERIOD9 + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }
        this.period9 = period9;

        final Integer period26 = IchimokuProperty.getInstance().getParameterValue(IchimokuProperty.INPUT_PARAMETER_PERIOD26, parameters, Integer.class);
        if (period26 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IchimokuProperty.INPUT_PARAMETER_PERIOD26 + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }
        this.period26 = period26;

        final Integer period52 = IchimokuProperty.getInstance().getParameterValue(IchimokuProperty.INPUT_PARAMETER_PERIOD52, parameters, Integer.class);
        if (period52 == null) {
            throw new IllegalArgumentException("No value for paramer: " + IchimokuProperty.INPUT_PARAMETER_PERIOD52 + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }
        this.period52 = period52;

        // Series are read straight from the map by key, without going through IchimokuProperty.
        sourceHighs = inputSeries.get(IchimokuProperty.INPUT_SERIES_HIGHS);
        if (sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + IchimokuProperty.INPUT_SERIES_HIGHS + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }

        sourceLows = inputSeries.get(IchimokuProperty.INPUT_SERIES_LOWS);
        if (sourceLows == null) {
            throw new IllegalArgumentException("No series: " + IchimokuProperty.INPUT_SERIES_LOWS + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }

        sourceCloses = inputSeries.get(IchimokuProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + IchimokuProperty.INPUT_SERIES_CLOSES + " specified for study: "
                + IchimokuProperty.getInstance().getStudyCode());
        }
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is returned on each call, so a caller modifying it leaves these settings
        // unchanged.
        return buildInputParameters(period9, period26, period52);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
    }

    public final int getPeriod26() {
        return period26;
    }

    public final int getPeriod52() {
        return period52;
    }

    public final int getPeriod9() {
        return period9;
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
        // Delegates to the algorithm's getRequiredPoints with this instance's three periods.
        return StudyAlgorithm.ICHIMOKU.getRequiredPoints(period9, period26, period52);
    }

}
