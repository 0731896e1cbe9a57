/*
 * Holds and checks the four source series of an OHLC/4 study. Both constructors end in the
 * map-based one, which passes the raw maps to StudyDataSettings first. It then reads the opens,
 * highs, lows and closes keys in that order and fails on the first missing one. Getters return the
 * series one at a time or as a freshly built map, and parameters are always a new empty map.
 */
package com.veldefen.atas.framework.markets.studies.ohlca4;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class Ohlca4Settings extends StudyDataSettings {
	
	private final DoubleSeries sourceOpens;
	
	private final DoubleSeries sourceHighs;
	
	private final DoubleSeries sourceLows;
	
	private final DoubleSeries sourceCloses;
	
	/**
	 * An absent key and a key mapped to null fail alike. For example, a null lows series passed to
	 * the four-series constructor throws "No series: lows specified for study: " plus the study
	 * code, after opens and highs have been read.
	 */
	public Ohlca4Settings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		
		super(Ohlca4Property.getInstance(), parameters, series);
		
		sourceOpens = series.get(Ohlca4Property.INPUT_SERIES_OPENS);
		
		if (sourceOpens == null) {
			
			throw new IllegalArgumentException("No series: " + Ohlca4Property.INPUT_SERIES_OPENS +
					" specified for study: " + Ohlca4Property.getInstance().getStudyCode());
		}
		
		sourceHighs = series.get(Ohlca4Property.INPUT_SERIES_HIGHS);
		
		if (sourceHighs == null) {
			
			throw new IllegalArgumentException("No series: " + Ohlca4Property.INPUT_SERIES_HIGHS +
					" specified for study: " + Ohlca4Property.getInstance().getStudyCode());
		}
		
		sourceLows = series.get(Ohlca4Property.INPUT_SERIES_LOWS);
		
		if (sourceLows == null) {
			
			throw new IllegalArgumentException("No series: " + Ohlca4Property.INPUT_SERIES_LOWS +
					" specified for study: " + Ohlca4Property.getInstance().getStudyCode());
		}
		
		sourceCloses = series.get(Ohlca4Property.INPUT_SERIES_CLOSES);
		
		if (sourceCloses == null) {
			
			throw new IllegalArgumentException("No series: " + Ohlca4Property.INPUT_SERIES_CLOSES +
					" specified for study: " + Ohlca4Property.getInstance().getStudyCode());
		}
	}
	
	public Ohlca4Settings(DoubleSeries sourceOpens, DoubleSeries sourceHighs, DoubleSeries sourceLows,
			DoubleSeries sourceCloses) {
		
		// The four series are packed into a new map under the property's input keys, so both
		// constructors run the same checks.
		this(buildInputParameters(), buildInputSeries(sourceOpens, sourceHighs, sourceLows,
				sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters() {
		
		return new HashMap<String, Object>();
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceOpens,
			DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(Ohlca4Property.INPUT_SERIES_OPENS, sourceOpens);
		
		inputSeries.put(Ohlca4Property.INPUT_SERIES_HIGHS, sourceHighs);
		
		inputSeries.put(Ohlca4Property.INPUT_SERIES_LOWS, sourceLows);
		
		inputSeries.put(Ohlca4Property.INPUT_SERIES_CLOSES, sourceCloses);
		
		return inputSeries;
	}
	
	/**
	 * Builds a new settings object on every call; nothing is cached here.
	 */
	public static final Ohlca4Settings getInstance(Map<String, Object> parameters,
			Map<String, DoubleSeries> series) {
		
		return new Ohlca4Settings(parameters, series);
	}
	
	/**
	 * Each call returns a new empty map, so filling it does not change these settings.
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		
		return buildInputParameters();
	}
	
	/**
	 * Rebuilt from the fields on each call, so edits to the returned map leave the stored series
	 * unchanged.
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		
		return buildInputSeries(sourceOpens, sourceHighs, sourceLows, sourceCloses);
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
		
		// The inherited period is passed to StudyAlgorithm.OHLCA4's getSourceMinimumPoints.
		return StudyAlgorithm.OHLCA4.getSourceMinimumPoints(period);
	}
	
	public final DoubleSeries getSourceOpens() {
		
		return sourceOpens;
	}
}
