/*
 * Validates and stores the inputs of one SuperTrend study: a period, a multiplier, and highs, lows
 * and closes series. Both constructors end in the map-based one. That constructor reads each
 * parameter through SuperTrendProperty and each series by key, and throws IllegalArgumentException
 * for the first missing entry. getInputParameters and getInputSeries rebuild fresh maps from the
 * stored fields, so the values round-trip through the same keys.
 */
package com.veldefen.atas.framework.markets.studies.supertrend;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class SuperTrendSettings extends StudyDataSettings {
	/**
	 * The fields are final and set once in the constructor; the getters feed them to SuperTrend
	 * and to the algorithm.
	 */
	private final int period;
	private final double multiplier;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	/**
	 * The int multiplier widens to double on its way into buildInputParameters, so the map holds a
	 * Double, as the Double.class lookup below expects.
	 */
	public SuperTrendSettings(final int period, final int multiplier, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		this(buildInputParameters(period, multiplier), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	public SuperTrendSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The parent receives the raw maps, and the checks below run only after it returns.
		super(SuperTrendProperty.getInstance(), inputParameters, inputSeries);

		{ // --- period
			// This is a typed lookup by parameter code; a null result aborts construction, and the
			// message names that parameter.
			final Integer parameterValue = SuperTrendProperty.getInstance().getParameterValue(SuperTrendProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
			if (parameterValue == null)
				throw new IllegalArgumentException("No value for paramer: " + SuperTrendProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + SuperTrendProperty.getInstance().getStudyCode());
			period = parameterValue;
		}

		{ // --- multiplier
			final Double parameterValue = SuperTrendProperty.getInstance().getParameterValue(SuperTrendProperty.INPUT_PARAMETER_MULTIPLIER, inputParameters, Double.class);
			if (parameterValue == null)
				throw new IllegalArgumentException("No value for paramer: " + SuperTrendProperty.INPUT_PARAMETER_MULTIPLIER + " specified for study: " + SuperTrendProperty.getInstance().getStudyCode());
			multiplier = parameterValue;
		}

		{ // --- highs
			// The series are taken straight from the map by key, with no length or alignment check
			// here.
			sourceHighs = inputSeries.get(SuperTrendProperty.INPUT_SERIES_HIGHS);
			if (sourceHighs == null)
				throw new IllegalArgumentException("No series: " + SuperTrendProperty.INPUT_SERIES_HIGHS + " specified for study: " + SuperTrendProperty.getInstance().getStudyCode());
		}

		{ // --- lows
			sourceLows = inputSeries.get(SuperTrendProperty.INPUT_SERIES_LOWS);
			if (sourceLows == null)
				throw new IllegalArgumentException("No series: " + SuperTrendProperty.INPUT_SERIES_LOWS + " specified for study: " + SuperTrendProperty.getInstance().getStudyCode());
		}

		{ // --- closes
			sourceCloses = inputSeries.get(SuperTrendProperty.INPUT_SERIES_CLOSES);
			if (sourceCloses == null)
				throw new IllegalArgumentException("No series: " + SuperTrendProperty.INPUT_SERIES_CLOSES + " specified for study: " + SuperTrendProperty.getInstance().getStudyCode());
		}
	}

	private static final Map<String, Object> buildInputParameters(final int period, final double multiplier) {
		// Each call builds a new HashMap, so callers that change the returned map do not alter
		// these settings.
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(SuperTrendProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(SuperTrendProperty.INPUT_PARAMETER_MULTIPLIER, multiplier);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(SuperTrendProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(SuperTrendProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(SuperTrendProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * This factory always builds a new object; unlike SuperTrend.getInstance, it does no caching.
	 */
	public static final SuperTrendSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new SuperTrendSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period, multiplier);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	public final double getMultiplier() {
		return multiplier;
	}

	@Override
	public final int getPeriod() {
		return period;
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
		// Delegates to the algorithm, which returns the period, for example 10 for the default.
		return StudyAlgorithm.SUPERTREND.getSourceMinimumPoints(period, multiplier);
	}
}
