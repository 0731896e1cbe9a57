/*
 * Validated, immutable parameters for one APO study: the fast and slow periods and the close
 * series. Both constructors end in the map-based one, which passes the raw maps to the base class
 * and then extracts each value. It throws IllegalArgumentException for the first missing one. The
 * input getters rebuild fresh maps from the fields on every call. getSourceMinimumPoints asks the
 * algorithm for the larger of the two periods.
 */
package com.veldefen.atas.framework.markets.studies.apo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ApoSettings extends StudyDataSettings {
	
	private final int fastPeriod;
	private final int slowPeriod;
	
	private final DoubleSeries sourceCloses;
	
	/**
	 * Checks run in the order fast period, slow period, closes, after the base constructor has
	 * already received the maps; for the series, an absent key and a null value fail the same way.
	 */
	public ApoSettings(Map<String, Object> inputParams, Map<String, DoubleSeries> series) {
		super(ApoProperty.getInstance(), inputParams, series);
		
		final Integer fastPeriod = ApoProperty.getInstance()
				.getParameterValue(ApoProperty.INPUT_PARAMETER_FAST_PERIOD, inputParams, Integer.class);
		if (fastPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					ApoProperty.INPUT_PARAMETER_FAST_PERIOD +
					" specified for study: " +
					ApoProperty.getInstance().getStudyCode());
		}
		this.fastPeriod = fastPeriod;
		
		final Integer slowPeriod = ApoProperty.getInstance()
				.getParameterValue(ApoProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParams, Integer.class);
		if (slowPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					ApoProperty.INPUT_PARAMETER_SLOW_PERIOD +
					" specified for study: " +
					ApoProperty.getInstance().getStudyCode());
		}
		this.slowPeriod = slowPeriod;
		
		this.sourceCloses = series.get(ApoProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + ApoProperty.INPUT_SERIES_CLOSES + " specified for study: " +
					ApoProperty.getInstance().getStudyCode());
		}
	}
	
	public ApoSettings(int fastPeriod, int slowPeriod, DoubleSeries sourceCloses) {
		// Wraps the ints and the series in maps so they pass the same validation as maps from
		// outside; a null sourceCloses is rejected there.
		this(buildInputParameters(fastPeriod, slowPeriod), buildInputSeries(sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(int fastPeriod, int slowPeriod) {
		final Map<String, Object> map = new HashMap<>();
		map.put(ApoProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
		map.put(ApoProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
		return map;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> map = new HashMap<>();
		map.put(ApoProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return map;
	}
	
	/**
	 * Creates a new object on every call; nothing is cached here.
	 */
	public static final ApoSettings getInstance(Map<String, Object> inputParams, Map<String, DoubleSeries> series) {
		return new ApoSettings(inputParams, series);
	}
	
	public final int getFastPeriod() {
		return fastPeriod;
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new map each call, so a caller changing it leaves the periods untouched.
		return buildInputParameters(fastPeriod, slowPeriod);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	
	public final int getSlowPeriod() {
		return slowPeriod;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	/**
	 * With periods 14 and 26 this returns 26, the same count the algorithm checks before computing
	 * the latest value.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.APO.getSourceMinimumPoints(fastPeriod, slowPeriod);
	}

}
