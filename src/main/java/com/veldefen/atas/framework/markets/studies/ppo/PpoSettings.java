/*
 * Holds the inputs of one PPO study: a slow period, a fast period and a closes series. The map
 * constructor reads each input by the keys in PpoProperty and throws IllegalArgumentException when
 * one is missing. The int constructor builds those maps first and delegates, so both paths hand
 * the same kind of maps to the base class. getInputParameters and getInputSeries build new maps
 * from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.ppo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PpoSettings extends StudyDataSettings {
	
	/**
	 * The periods are autoboxed to Integer, the type the constructor asks getParameterValue for.
	 */
	private static final Map<String, Object> buildInputParameters(int slowPeriod, int fastPeriod) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PpoProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
		inputParameters.put(PpoProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
		
		return inputParameters;
	}
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(PpoProperty.INPUT_SERIES_CLOSES, closes);
		
		return inputSeries;
	}
	
	public static final PpoSettings getInstance(Map<String, Object> inputParameters,
			Map<String, DoubleSeries> inputSeries) {
		// A new object is made on each call; nothing is cached here.
		return new PpoSettings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		return PpoSettings.buildInputParameters(this.slowPeriod, this.fastPeriod);
	}
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return PpoSettings.buildInputSeries(this.sourceCloses);
	}

	public final int getSlowPeriod() {
		return this.slowPeriod;
	}
	public final int getFastPeriod() {
		return this.fastPeriod;
	}
	
	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// Delegates to PPO getRequiredPoints, the larger of the two periods: 28 and 14 give 28.
		return StudyAlgorithm.PPO.getRequiredPoints(this.slowPeriod, this.fastPeriod);
	}

	private final int slowPeriod;
	private final int fastPeriod;
	private final DoubleSeries sourceCloses;

	public PpoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		// The property and both maps reach the base class first; the checks below then read from
		// the same maps.
		super(PpoProperty.getInstance(), inputParameters, inputSeries);

		final Integer slowPeriodValue = PpoProperty.getInstance().getParameterValue(
			PpoProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParameters, Integer.class);
		// A missing slowPeriod stops construction, so any built object has both periods and a
		// non-null closes series.
		if(slowPeriodValue==null) {
			throw new IllegalArgumentException("No value for paramer: " + PpoProperty.INPUT_PARAMETER_SLOW_PERIOD +
					" specified for study: " + PpoProperty.getInstance().getStudyCode());
		}
		this.slowPeriod = slowPeriodValue.intValue();
		
		final Integer fastPeriodValue = PpoProperty.getInstance().getParameterValue(
			PpoProperty.INPUT_PARAMETER_FAST_PERIOD, inputParameters, Integer.class);
		if(fastPeriodValue==null) {
			throw new IllegalArgumentException("No value for paramer: " + PpoProperty.INPUT_PARAMETER_FAST_PERIOD +
					" specified for study: " + PpoProperty.getInstance().getStudyCode());
		}
		this.fastPeriod = fastPeriodValue.intValue();
		
		// The closes series is read straight from the map, so a key mapped to null counts as
		// missing.
		this.sourceCloses = inputSeries.get(PpoProperty.INPUT_SERIES_CLOSES);
		if(this.sourceCloses==null) {
			throw new IllegalArgumentException("No series: " + PpoProperty.INPUT_SERIES_CLOSES +
					" specified for study: " + PpoProperty.getInstance().getStudyCode());
		}
	}
	
	public PpoSettings(int slowPeriod, int fastPeriod, DoubleSeries sourceCloses) {
		this(PpoSettings.buildInputParameters(slowPeriod, fastPeriod), PpoSettings.buildInputSeries(sourceCloses));
	}
}
