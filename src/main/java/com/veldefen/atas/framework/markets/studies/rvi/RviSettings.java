/*
 * Holds and validates the inputs for one RVI study: the period and the open, high, low and close
 * series. Input arrives either as name-keyed maps, which the constructor checks, or as typed
 * arguments packed into such maps first, so both paths share the same checks. The map getters
 * rebuild new maps from the stored fields on each call, and getSourceMinimumPoints defers to the
 * shared RVI algorithm.
 */
package com.veldefen.atas.framework.markets.studies.rvi;

import java.util.HashMap;
import java.util.Map;

import unnamed.StudyDataSettings;

public class RviSettings extends StudyDataSettings {

	private final int period;
	private final unnamed.DoubleSeries sourceOpens;
	private final unnamed.DoubleSeries sourceHighs;
	private final unnamed.DoubleSeries sourceLows;
	private final unnamed.DoubleSeries sourceCloses;
	
	public RviSettings(Map<String, Object> inputParameters, Map<String, unnamed.DoubleSeries> inputSeries) {
		super(RviProperty.getInstance(), inputParameters, inputSeries);
		final Integer periodTemp = RviProperty.getInstance().getParameterValue(RviProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A null period fails construction before any series is looked up.
		if(periodTemp == null) {
			throw new IllegalArgumentException("No value for paramer: " + RviProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + RviProperty.getInstance().getStudyCode());
		}
		period = periodTemp.intValue();

		// Series are checked in the order opens, highs, lows, closes, and the first missing one
		// decides the exception message; extra keys are ignored.
		sourceOpens = inputSeries.get(RviProperty.INPUT_SERIES_OPENS);
		if(sourceOpens == null) {
			throw new IllegalArgumentException("No series: " + RviProperty.INPUT_SERIES_OPENS + " specified for study: " + RviProperty.getInstance().getStudyCode());
		}
		sourceHighs = inputSeries.get(RviProperty.INPUT_SERIES_HIGHS);
		if(sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + RviProperty.INPUT_SERIES_HIGHS + " specified for study: " + RviProperty.getInstance().getStudyCode());
		}
		sourceLows = inputSeries.get(RviProperty.INPUT_SERIES_LOWS);
		if(sourceLows == null) {
			throw new IllegalArgumentException("No series: " + RviProperty.INPUT_SERIES_LOWS + " specified for study: " + RviProperty.getInstance().getStudyCode());
		}
		sourceCloses = inputSeries.get(RviProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + RviProperty.INPUT_SERIES_CLOSES + " specified for study: " + RviProperty.getInstance().getStudyCode());
		}
	}

	public RviSettings(int period, unnamed.DoubleSeries opens, unnamed.DoubleSeries highs, unnamed.DoubleSeries lows, unnamed.DoubleSeries closes) {
		// The period goes into a parameter map, so typed construction passes through the same
		// lookup as map-built settings.
		this(buildInputParameters(period), buildInputSeries(opens, highs, lows, closes));
	}
	
	private final static Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// Stored boxed as Integer, matching the Integer.class lookup in the constructor.
		inputParameters.put(RviProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private final static Map<String, unnamed.DoubleSeries> buildInputSeries(unnamed.DoubleSeries opens, unnamed.DoubleSeries highs, unnamed.DoubleSeries lows, unnamed.DoubleSeries closes) {
		final Map<String, unnamed.DoubleSeries> inputSeries = new HashMap<String, unnamed.DoubleSeries>();
		// The keys are the RviProperty input codes that the constructor reads back.
		inputSeries.put(RviProperty.INPUT_SERIES_OPENS, opens);
		inputSeries.put(RviProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(RviProperty.INPUT_SERIES_LOWS, lows);
		inputSeries.put(RviProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	/**
	 * Always builds a new settings object; nothing is cached here.
	 */
	public final static RviSettings getInstance(Map<String, Object> inputParameters, Map<String, unnamed.DoubleSeries> series) {
		return new RviSettings(inputParameters, series);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// A fresh map each call; editing it does not change these settings, whose fields are
		// final.
		return buildInputParameters(getPeriod());
	}
	
	@Override
	public final Map<String, unnamed.DoubleSeries> getInputSeries() {
		return buildInputSeries(getSourceOpens(), getSourceHighs(), getSourceLows(), getSourceCloses());
	}
	
	@Override
	public final int getPeriod() {
		return period;
	}
	
	public final unnamed.DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	public final unnamed.DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The minimum number of source points depends only on the period.
		return unnamed.StudyAlgorithm.RVI.getSourceMinimumPoints(getPeriod());
	}

	public final unnamed.DoubleSeries getSourceLows() {
		return sourceLows;
	}

	public final unnamed.DoubleSeries getSourceOpens() {
		return sourceOpens;
	}
}
