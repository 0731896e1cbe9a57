/*
 * Holds and validates one STARC configuration: integer MA and ATR periods, a double ATR
 * multiplier, and the highs, lows and closes series. These arrive as name-keyed maps or as direct
 * values packed into such maps. The map constructor reads each value through StarcProperty and
 * throws IllegalArgumentException on the first one missing, so a built instance has all six. Starc
 * reads them through the getters, and the map getters rebuild fresh maps from the fields.
 */
package com.veldefen.atas.framework.markets.studies.starc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class StarcSettings extends StudyDataSettings {
	public static final StarcSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		return new StarcSettings(parameters, inputSeries);
	}

	/**
	 * Values are autoboxed: the two periods become Integer and the multiplier becomes Double.
	 * These are the types the map constructor asks getParameterValue for.
	 */
	private static final Map<String, Object> buildInputParameters(final int starc, final int average, final double factor) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(StarcProperty.INPUT_PARAMETER_MA_PERIOD, starc);
		inputParameters.put(StarcProperty.INPUT_PARAMETER_ATR_PERIOD, average);
		inputParameters.put(StarcProperty.INPUT_PARAMETER_ATR_MULTIPLIER, factor);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(StarcProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(StarcProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(StarcProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	private final int		maPeriod;
	private final int		atrPeriod;
	private final double	atrMultiplier;
	private final DoubleSeries	sourceHighs;
	private final DoubleSeries	sourceLows;
	private final DoubleSeries	sourceCloses;

	public StarcSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		super(StarcProperty.getInstance(), parameters, inputSeries);
		// Checks run in order: MA period, ATR period, multiplier, then highs, lows, closes. Only
		// the first missing value is reported, and the maps reach the superclass constructor
		// before any check runs.
		final Integer period = StarcProperty.getInstance().getParameterValue(StarcProperty.INPUT_PARAMETER_MA_PERIOD, parameters, Integer.class);
		if (period == null) throw new IllegalArgumentException("No value for paramer: " + StarcProperty.INPUT_PARAMETER_MA_PERIOD + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());

		maPeriod = period.intValue();

		final Integer atrPeriod = StarcProperty.getInstance().getParameterValue(StarcProperty.INPUT_PARAMETER_ATR_PERIOD, parameters, Integer.class);
		if (atrPeriod == null) throw new IllegalArgumentException("No value for paramer: " + StarcProperty.INPUT_PARAMETER_ATR_PERIOD + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());
		this.atrPeriod = atrPeriod.intValue();
		
		// The multiplier is requested as Double, while both periods are requested as Integer.
		final Double atrMultiplier = StarcProperty.getInstance().getParameterValue(StarcProperty.INPUT_PARAMETER_ATR_MULTIPLIER, parameters, Double.class);
		if (atrMultiplier == null) throw new IllegalArgumentException("No value for paramer: " + StarcProperty.INPUT_PARAMETER_ATR_MULTIPLIER + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());
		this.atrMultiplier = atrMultiplier.doubleValue();

		sourceHighs = inputSeries.get(StarcProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) throw new IllegalArgumentException("No series: " + StarcProperty.INPUT_SERIES_HIGHS + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());

		sourceLows = inputSeries.get(StarcProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) throw new IllegalArgumentException("No series: " + StarcProperty.INPUT_SERIES_LOWS + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());
		sourceCloses = inputSeries.get(StarcProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) throw new IllegalArgumentException("No series: " + StarcProperty.INPUT_SERIES_CLOSES + " specified for study: "
				+ StarcProperty.getInstance().getStudyCode());
	}

	public StarcSettings(int starc, int atr, double factor, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		// Direct values are packed into the same maps, so both constructors share one validation
		// path.
		this(buildInputParameters(starc, atr, factor), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	public final double getAtrMultiplier() {
		return atrMultiplier;
	}
	
	public final int getAtrPeriod() {
		return atrPeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Builds a new map on every call from the stored fields, so editing it does not change
		// this settings object.
		return buildInputParameters(maPeriod, atrPeriod, atrMultiplier);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also a new map on every call, holding the same series references stored in these fields.
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	public final int getMaPeriod() {
		return maPeriod;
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
		// Returns the larger of the two periods: 20 and 14 give 20, and the defaults of 14 and 14
		// give 14.
		return StudyAlgorithm.STARC.getRequiredPoints(maPeriod, atrPeriod);
	}
}
