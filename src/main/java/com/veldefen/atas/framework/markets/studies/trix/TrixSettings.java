/*
 * Holds and validates a TRIX study's inputs: an integer period and the closes series. It can be
 * built from parameter and series maps, or from a period and a series that are packed into maps
 * and pass through the same checks. getInputParameters and getInputSeries rebuild fresh maps from
 * the fields. getSourceMinimumPoints asks the TRIX algorithm how many closes the period needs.
 */
package com.veldefen.atas.framework.markets.studies.trix;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TrixSettings extends StudyDataSettings {
	private static final Map<String, Object> buildInputParameters(
			final int period) {
		// The int period is boxed to Integer, the type the constructor asks for when reading it
		// back.
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		inputParameters.put(TrixProperty.INPUT_PARAMETER_PERIOD, period);
		
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(TrixProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}

	public static final TrixSettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		return new TrixSettings(inputParameters, inputSeries);
	}

	private final int period;

	private final DoubleSeries sourceCloses;

	/**
	 * When the period lookup or the series map returns null, the constructor throws
	 * IllegalArgumentException naming the key and the study code. The period is checked first.
	 */
	public TrixSettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		super(TrixProperty.getInstance(), inputParameters, inputSeries);
		
		final Integer period = TrixProperty.getInstance()
				.getParameterValue(
						TrixProperty.INPUT_PARAMETER_PERIOD,
						inputParameters, Integer.class);
		
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ TrixProperty.INPUT_PARAMETER_PERIOD
					+ " specified for study: "
					+ TrixProperty.getInstance().getStudyCode());
		}
		this.period = period.intValue();
		
		this.sourceCloses = inputSeries
				.get(TrixProperty.INPUT_SERIES_CLOSES);
		
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: "
					+ TrixProperty.INPUT_SERIES_CLOSES
					+ " specified for study: "
					+ TrixProperty.getInstance().getStudyCode());
		}
		
	}

	/**
	 * Delegates to the map constructor, so both ways of building settings share the same
	 * validation.
	 */
	public TrixSettings(final int period, final DoubleSeries closes) {
		this(buildInputParameters(period), buildInputSeries(closes));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.TRIX
				.getSourceMinimumPoints(this.period);
	}
	
}
