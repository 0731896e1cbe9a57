/*
 * Validates and keeps the inputs of one GAPO study: the integer period and the highs and lows
 * series. The map constructor reads each value by the keys in GapoProperty. It throws
 * IllegalArgumentException naming the first missing one, in the order period, highs, lows. The
 * typed constructor only packs its arguments into such maps first. getInputParameters and
 * getInputSeries rebuild new maps from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.gapo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class GapoSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	/**
	 * @param inputParameters
	 * @param inputSeries
	 */
	public GapoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(GapoProperty.getInstance(), inputParameters, inputSeries);
		// Only presence is checked here, not the parameter's range. The unboxing below runs only
		// after the null check.
		Integer period = GapoProperty.getInstance().getParameterValue(GapoProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null)
			throw new IllegalArgumentException("No value for paramer: " + GapoProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + GapoProperty.getInstance().getStudyCode());
		this.period = period;
		sourceHighs = inputSeries.get(GapoProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null)
			throw new IllegalArgumentException("No series: " + GapoProperty.INPUT_SERIES_HIGHS + " specified for study: " + GapoProperty.getInstance().getStudyCode());
		sourceLows = inputSeries.get(GapoProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null)
			throw new IllegalArgumentException("No series: " + GapoProperty.INPUT_SERIES_LOWS + " specified for study: " + GapoProperty.getInstance().getStudyCode());
	}

	public GapoSettings(int period, DoubleSeries highs, DoubleSeries lows) {
		this(buildInputParameters(period), buildInputSeries(highs, lows));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(GapoProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(GapoProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(GapoProperty.INPUT_SERIES_LOWS, lows);
		return inputSeries;
	}
	
	/**
	 * Creates a new object on each call. Study reuse comes from the cache in Gapo, which is
	 * queried with this settings object.
	 */
	public static final GapoSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new GapoSettings(inputParameters, inputSeries);
	}
	
	/**
	 * Each call returns a new HashMap, so changes to it do not reach this object.
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows);
	}

	/**
	 * @return the period
	 */
	@Override
	public final int getPeriod() {
		return period;
	}

	/**
	 * @return the sourceHighs
	 */
	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	/**
	 * @return the sourceLows
	 */
	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}

	/**
	 * Delegates to the algorithm, which needs exactly period points; the default of 100 needs 100.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.GAPO.getSourceMinimumPoints(period);
	}
	
}
