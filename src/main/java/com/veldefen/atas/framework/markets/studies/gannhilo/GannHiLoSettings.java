/*
 * Validates and keeps the inputs of one GANNHILO study: the integer period and the highs, lows and
 * closes series. The map constructor pulls each value out by the keys in GannHiLoProperty. It
 * throws IllegalArgumentException naming the first one that is missing. The typed constructor only
 * packs its arguments into such maps first. The getters serve GannHiLo and the algorithm, and
 * getInputParameters and getInputSeries rebuild maps from the fields.
 */
package com.veldefen.atas.framework.markets.studies.gannhilo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class GannHiLoSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	/**
	 * @param inputParameters
	 * @param inputSeries
	 */
	public GannHiLoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(GannHiLoProperty.getInstance(), inputParameters, inputSeries);
		// Only presence is checked; the value is not compared with the parameter's range here. The
		// unboxing below runs only after the null check.
		Integer period = GannHiLoProperty.getInstance().getParameterValue(GannHiLoProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null)
			throw new IllegalArgumentException("No value for paramer: " + GannHiLoProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + GannHiLoProperty.getInstance().getStudyCode());
		this.period = period;
		// Checks run in the order period, highs, lows, closes, so when several entries are missing
		// the message names the first of these.
		sourceHighs = inputSeries.get(GannHiLoProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null)
			throw new IllegalArgumentException("No series: " + GannHiLoProperty.INPUT_SERIES_HIGHS + " specified for study: " + GannHiLoProperty.getInstance().getStudyCode());
		sourceLows = inputSeries.get(GannHiLoProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null)
			throw new IllegalArgumentException("No series: " + GannHiLoProperty.INPUT_SERIES_LOWS + " specified for study: " + GannHiLoProperty.getInstance().getStudyCode());
		sourceCloses = inputSeries.get(GannHiLoProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null)
			throw new IllegalArgumentException("No series: " + GannHiLoProperty.INPUT_SERIES_CLOSES + " specified for study: " + GannHiLoProperty.getInstance().getStudyCode());
	}

	public GannHiLoSettings(int period, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes) {
		this(buildInputParameters(period), buildInputSeries(highs, lows, closes));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(GannHiLoProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes) {
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(GannHiLoProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(GannHiLoProperty.INPUT_SERIES_LOWS, lows);
		inputSeries.put(GannHiLoProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	/**
	 * Builds a new object on every call. Study reuse comes from the cache in GannHiLo, which is
	 * queried with the settings object.
	 */
	public static final GannHiLoSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new GannHiLoSettings(inputParameters, inputSeries);
	}
	
	/**
	 * Returns a new HashMap on each call, so changing it does not change this object.
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	/**
	 * @return the period
	 */
	@Override
	public final int getPeriod() {
		return period;
	}

	/**
	 * @return the sourceCloses
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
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
	 * Delegates to the algorithm, which requires 2 + period points; for example, period 10 needs
	 * 12.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.GANNHILO.getSourceMinimumPoints(period);
	}
	
}
