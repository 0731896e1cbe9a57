/*
 * Validates and stores one T3ma study's period, volume factor and closes series. The convenience
 * constructor packs its arguments into maps and delegates to the map-based constructor. That
 * constructor reads each value through T3maProperty and throws IllegalArgumentException naming the
 * first missing one. The accessors rebuild fresh maps from the fields, and getSourceMinimumPoints
 * asks the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.t3ma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class T3maSettings extends StudyDataSettings {
	private final int period;
	private final double volumeFactor;
	private final DoubleSeries sourceCloses;

	public T3maSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The parent gets the raw maps first, and the field checks run after it returns.
		super(T3maProperty.getInstance(), inputParameters, inputSeries);

		{ // --- period
			// This is a typed lookup; a null result stops construction, so a finished instance
			// always has period, volumeFactor and closes set.
			final Integer parameterValue = T3maProperty.getInstance().getParameterValue(T3maProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
			if (parameterValue == null)
				throw new IllegalArgumentException("No value for paramer: " + T3maProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + T3maProperty.getInstance().getStudyCode());
			period = parameterValue;
		}

		{ // --- factor
			final Double parameterValue = T3maProperty.getInstance().getParameterValue(T3maProperty.INPUT_PARAMETER_VOLUME_FACTOR, inputParameters, Double.class);
			if (parameterValue == null)
				throw new IllegalArgumentException("No value for paramer: " + T3maProperty.INPUT_PARAMETER_VOLUME_FACTOR + " specified for study: " + T3maProperty.getInstance().getStudyCode());
			volumeFactor = parameterValue;
		}

		{ // --- closes
			sourceCloses = inputSeries.get(T3maProperty.INPUT_SERIES_CLOSES);
			if (sourceCloses == null)
				throw new IllegalArgumentException("No series: " + T3maProperty.INPUT_SERIES_CLOSES + " specified for study: " + T3maProperty.getInstance().getStudyCode());
		}
	}

	public T3maSettings(final int period, final double volumeFactor, final DoubleSeries sourceCloses) {
		this(buildInputParameters(period, volumeFactor), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period, final double volumeFactor) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// The values are boxed as Integer and Double, the types that the Integer.class and
		// Double.class lookups in the constructor read back.
		inputParameters.put(T3maProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(T3maProperty.INPUT_PARAMETER_VOLUME_FACTOR, volumeFactor);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		// Each call builds a new map, so edits to a returned map never reach the stored fields.
		inputSeries.put(T3maProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * This factory always builds a new object; the caching happens in T3ma.getInstance.
	 */
	public static final T3maSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new T3maSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period, volumeFactor);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// For period 10, the algorithm reports (10 - 1) * 6 + 1 = 55 points.
		return StudyAlgorithm.T3MA.getSourceMinimumPoints(period);
	}

	public final double getVolumeFactor() {
		return volumeFactor;
	}
}
