/*
 * Holds and checks the inputs of one TMA computation: an integer period and the closes series.
 * Both constructors end in the map-based one. It passes the maps to the base class and then
 * extracts and validates each value. The getters rebuild maps from the fields, so callers see the
 * same keys the constructor read.
 */
package com.veldefen.atas.framework.markets.studies.tma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TmaSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceCloses;

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(TmaProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(TmaProperty.INPUT_SERIES_CLOSES, closes);
		return result;
	}

	public static final TmaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new TmaSettings(inputParameters, inputSeries);
	}

	/**
	 * Throws IllegalArgumentException when getParameterValue yields null for period, or when the
	 * closes key is absent or maps to null; period is checked first.
	 */
	public TmaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(TmaProperty.getInstance(), inputParameters, inputSeries);
		final Integer periodInputParameterValue = TmaProperty.getInstance().getParameterValue(TmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodInputParameterValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + TmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + TmaProperty.getInstance().getStudyCode());
		}
		this.period = periodInputParameterValue;
		this.sourceCloses = inputSeries.get(TmaProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + TmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + TmaProperty.getInstance().getStudyCode());
		}
	}

	public TmaSettings(final int period, final DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	/**
	 * Returns a new map on each call, so changing it does not alter this settings object.
	 */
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

	/**
	 * Delegates to the algorithm, which asks for exactly period points, for example 10 for period
	 * 10.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.TMA.getSourceMinimumPoints(period);
	}

}
