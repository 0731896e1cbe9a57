/*
 * Validated, immutable parameters for one Aroon study: the period and the high and low series.
 * Both constructors end in the map-based one, which hands the maps to the base class and then
 * extracts each value. It throws IllegalArgumentException naming the first missing one. The input
 * getters rebuild fresh maps from the fields on each call. getSourceMinimumPoints asks the
 * algorithm, which returns the period itself.
 */
package com.veldefen.atas.framework.markets.studies.aroon;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AroonSettings extends StudyDataSettings {
	
	private final int period;
	
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	
	/**
	 * Checks go period, highs, lows. With a period but no lows, the period and highs checks pass
	 * and the lows check throws, after super has already run.
	 */
	public AroonSettings(Map<String, Object> inputParams, Map<String, DoubleSeries> series) {
		super(AroonProperty.getInstance(), inputParams, series);
		
		final Integer period = AroonProperty.getInstance()
				.getParameterValue(AroonProperty.INPUT_PARAMETER_PERIOD, inputParams, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					AroonProperty.INPUT_PARAMETER_PERIOD +
					" specified for study: " +
					AroonProperty.getInstance().getStudyCode());
		}
		this.period = period;
		
		this.sourceHighs = series.get(AroonProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + AroonProperty.INPUT_SERIES_HIGHS + " specified for study: " +
					AroonProperty.getInstance().getStudyCode());
		}
		
		this.sourceLows = series.get(AroonProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: " + AroonProperty.INPUT_SERIES_LOWS + " specified for study: " +
					AroonProperty.getInstance().getStudyCode());
		}
	}
	
	/**
	 * Funnels the plain arguments through maps so they meet the same null checks, including a null
	 * highs or lows series.
	 */
	public AroonSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows) {
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> map = new HashMap<>();
		map.put(AroonProperty.INPUT_PARAMETER_PERIOD, period);
		return map;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {
		final Map<String, DoubleSeries> map = new HashMap<>();
		map.put(AroonProperty.INPUT_SERIES_HIGHS, highs);
		map.put(AroonProperty.INPUT_SERIES_LOWS, lows);
		return map;
	}
	
	public static final AroonSettings getInstance(Map<String, Object> inputParams, Map<String, DoubleSeries> series) {
		return new AroonSettings(inputParams, series);
	}
	
	/**
	 * Returns a new map each call, so a caller changing it leaves the period untouched.
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows);
	}
	
	@Override
	public final int getPeriod() {
		return period;
	}
	
	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}
	
	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.AROON.getSourceMinimumPoints(period);
	}

}
