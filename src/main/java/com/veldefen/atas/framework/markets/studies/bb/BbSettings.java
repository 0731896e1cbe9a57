/*
 * Validated Bollinger Bands settings: an integer period, a double factor sf and a closes series,
 * taken from generic maps. The map constructor passes the maps to StudyDataSettings, then extracts
 * period, sf and closes in that order. It throws IllegalArgumentException for the first one
 * missing. The typed constructor builds matching maps, and the input-map getters rebuild fresh
 * maps from the validated fields.
 */
package com.veldefen.atas.framework.markets.studies.bb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Settings file for BollingerBands study.
 * 
 * @see BbProperty
 */
public class BbSettings extends StudyDataSettings {

    private final int period;

    private final double sf;

    private final DoubleSeries sourceCloses;

    public BbSettings(Map<String, Object> params, Map<String, DoubleSeries> inputSeries) {
        super(BbProperty.getInstance(), params, inputSeries);

        Integer periodValue = BbProperty.getInstance().getParameterValue(BbProperty.INPUT_PARAMETER_PERIOD, params, Integer.class);
        // Checking for null before assigning avoids the NullPointerException that unboxing a null
        // Integer would throw; the sf check below works the same way.
        if (periodValue == null) {
            throw new IllegalArgumentException("No value for paramer: " + BbProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + BbProperty.getInstance().getStudyCode());
        }
        this.period = periodValue;

        Double sfValue = BbProperty.getInstance().getParameterValue(BbProperty.INPUT_PARAMETER_SF, params, Double.class);
        if (sfValue == null) {
            throw new IllegalArgumentException("No value for paramer: " + BbProperty.INPUT_PARAMETER_SF + " specified for study: " + BbProperty.getInstance().getStudyCode());
        }
        this.sf = sfValue;

        this.sourceCloses = inputSeries.get(BbProperty.INPUT_SERIES_CLOSES);
        if (this.sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + BbProperty.INPUT_SERIES_CLOSES + " specified for study: " + BbProperty.getInstance().getStudyCode());
        }
    }

    public BbSettings(int period, double sf, DoubleSeries sourceSeries) {
        // For example, period 20 and sf 2.0 become {period=20, sf=2.0}, boxed to Integer and
        // Double to match the typed lookups in the map constructor.
        this(buildInputParameters(period, sf), buildInputSeries(sourceSeries));
    }

    private static final Map<String, Object> buildInputParameters(int period, double sf) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(BbProperty.INPUT_PARAMETER_PERIOD, period);
        params.put(BbProperty.INPUT_PARAMETER_SF, sf);
        return params;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put(BbProperty.INPUT_SERIES_CLOSES, closes);
        return series;
    }

    public static final BbSettings getInstance(Map<String, Object> params, Map<String, DoubleSeries> inputSeries) {
        return new BbSettings(params, inputSeries);
    }

    @Override
    public final Map<String, Object> getInputParameters() {
        return BbSettings.buildInputParameters(period, sf);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return BbSettings.buildInputSeries(sourceCloses);
    }

    @Override
    public final int getPeriod() {
        return this.period;
    }

    public final double getSf() {
        return this.sf;
    }

    public final DoubleSeries getSourceCloses() {
        return this.sourceCloses;
    }

    @Override
    public int getSourceMinimumPoints() {
        // Delegates to the BB algorithm, which returns the period and ignores sf.
        return StudyAlgorithm.BB.getSourceMinimumPoints(this.period, this.sf);
    }
}
