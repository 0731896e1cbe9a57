/*
 * Carries and checks the inputs of one CVI calculation: an integer period and the highs, lows and
 * closes series. Both constructors end in the map-based one. It hands the maps to
 * StudyDataSettings first, then reads out each value and throws IllegalArgumentException naming
 * the first one that is missing. Cvi reads the typed getters when it computes, and
 * getInputParameters and getInputSeries rebuild maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.cvi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

@SuppressWarnings("cast")
public class CviSettings extends StudyDataSettings {

	private final int period;
	
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	public CviSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(CviProperty.getInstance(), inputParameters, inputSeries);
		
		// Only a null value is rejected here; this constructor does not compare the period with
		// the property's range.
		Integer periodValue = (Integer) CviProperty.getInstance().getParameterValue(CviProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(periodValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + CviProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + CviProperty.getInstance().getStudyCode());
		}
		// Unboxed once, so later reads never touch the Integer.
		period = periodValue;

		// Series are checked in the order highs, lows, closes, so when several are absent the
		// message names the first of them.
		sourceHighs = inputSeries.get(CviProperty.INPUT_SERIES_HIGHS);
		if(sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + CviProperty.INPUT_SERIES_HIGHS + " specified for study: " + CviProperty.getInstance().getStudyCode());
		}
		
		sourceLows = inputSeries.get(CviProperty.INPUT_SERIES_LOWS);
		if(sourceLows == null) {
			throw new IllegalArgumentException("No series: " + CviProperty.INPUT_SERIES_LOWS + " specified for study: " + CviProperty.getInstance().getStudyCode());
		}
		
		sourceCloses = inputSeries.get(CviProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + CviProperty.INPUT_SERIES_CLOSES + " specified for study: " + CviProperty.getInstance().getStudyCode());
		}
	}
	
	public CviSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		// Packs the plain arguments into maps, so this path goes through the same lookups and null
		// checks. A null series argument therefore still raises IllegalArgumentException.
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(CviProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(CviProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(CviProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(CviProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	public static final CviSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new CviSettings(inputParameters, inputSeries);
	}

	/**
	 * Builds a fresh map on each call, so changing the result does not alter this settings object.
	 */
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.period);
	}

	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
	}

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

	/**
	 * period + 1 points, taken from the CVI algorithm; for the default period 3 that is 4.
	 */
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.CVI.getSourceMinimumPoints(this.period);
	}
}
