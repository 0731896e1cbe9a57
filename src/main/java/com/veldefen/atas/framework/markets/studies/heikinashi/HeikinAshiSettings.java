/*
 * Holds the four source price series that a Heikin-Ashi study reads, checked at construction. One
 * constructor takes the framework's parameter and series maps and pulls out each series by its
 * HeikinAshiProperty name; the other builds those maps from four series and delegates to the
 * first. The getters feed HeikinAshi's compute calls, and the map getters build fresh maps from
 * the stored series.
 */
package com.veldefen.atas.framework.markets.studies.heikinashi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * @see HeikinAshi
 */
public class HeikinAshiSettings extends StudyDataSettings {
    private final DoubleSeries sourceOpens;
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
    private final DoubleSeries sourceCloses;

    /**
     * @see StudyDataSettings#StudyDataSettings(StudyProperty, Map, Map)
     */
    public HeikinAshiSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        // The base class receives the raw maps first, since Java requires the super call before
        // the checks below.
        super(HeikinAshiProperty.getInstance(), inputParameters, inputSeries);
        this.sourceOpens = inputSeries.get(HeikinAshiProperty.INPUT_SERIES_OPENS);
        // Checks run in the order opens, highs, lows, closes, so only the first missing or null
        // series is reported; for example a map lacking highs and lows fails with a message naming
        // highs.
        if (this.sourceOpens == null) {
            throw new IllegalArgumentException("No series: " + HeikinAshiProperty.INPUT_SERIES_OPENS + " specified for study: "
                    + HeikinAshiProperty.getInstance().getStudyCode());
        }
        this.sourceHighs = inputSeries.get(HeikinAshiProperty.INPUT_SERIES_HIGHS);
        if (this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + HeikinAshiProperty.INPUT_SERIES_HIGHS + " specified for study: "
                    + HeikinAshiProperty.getInstance().getStudyCode());
        }
        this.sourceLows = inputSeries.get(HeikinAshiProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " + HeikinAshiProperty.INPUT_SERIES_LOWS + " specified for study: "
                    + HeikinAshiProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = inputSeries.get(HeikinAshiProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + HeikinAshiProperty.INPUT_SERIES_CLOSES + " specified for study: "
                    + HeikinAshiProperty.getInstance().getStudyCode());
        }
    }

    public HeikinAshiSettings(final DoubleSeries opens, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes) {
        // A null argument is put into the map as it is, then rejected by the null check in the
        // delegated constructor.
        this(buildInputParameters(), buildInputSeries(opens, highs, lows, closes));
    }

    private static final Map<String, Object> buildInputParameters() {
        // Returns a new empty map on each call, since the study has no parameters.
        return new HashMap<>();
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries opens, final DoubleSeries highs,
                                                                    final DoubleSeries lows, final DoubleSeries closes) {
        final Map<String, DoubleSeries> result = new HashMap<>();
        result.put(HeikinAshiProperty.INPUT_SERIES_OPENS, opens);
        result.put(HeikinAshiProperty.INPUT_SERIES_HIGHS, highs);
        result.put(HeikinAshiProperty.INPUT_SERIES_LOWS, lows);
        result.put(HeikinAshiProperty.INPUT_SERIES_CLOSES, closes);
        return result;
    }

    public static final HeikinAshiSettings getInstance(final Map<String, Object> inputParameters,
                                                       final Map<String, DoubleSeries> inputSeries) {
        // Always builds a new object; instances are reused only through HeikinAshi's cache, keyed
        // by settings.
        return new HeikinAshiSettings(inputParameters, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters();
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // Returns a new map on each call, so changing it does not alter the series held here.
        return buildInputSeries(this.sourceOpens, this.sourceHighs, this.sourceLows, this.sourceCloses);
    }

    public DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    public DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }

    public DoubleSeries getSourceLows() {
        return this.sourceLows;
    }

    /**
     * @see StudyDataSettings#getSourceMinimumPoints()
     */
    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the HA algorithm, which returns 1.
        return StudyAlgorithm.HA.getSourceMinumumPoints();
    }

    public DoubleSeries getSourceOpens() {
        return this.sourceOpens;
    }
}
