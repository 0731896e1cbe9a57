/*
 * Holds one PRBB study's inputs: a period and the highs and lows series. The map constructor reads
 * them by PrbbProperty's keys and throws IllegalArgumentException naming the first one missing.
 * The int constructor builds the maps and delegates. getInputParameters and getInputSeries build
 * new maps from the fields on each call. getSourceMinimumPoints asks PRBB for period+1.
 */
package com.veldefen.atas.framework.markets.studies.prbb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PrbbSettings extends StudyDataSettings {
	
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PrbbProperty.INPUT_PARAMETER_PERIOD, period);
		
		return inputParameters;
	}
	/**
	 * The two series go into a HashMap under separate keys, so the order of the arguments matters
	 * only through those keys.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(PrbbProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(PrbbProperty.INPUT_SERIES_LOWS, lows);
		
		return inputSeries;
	}
	
	public static final PrbbSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		// A new object is made on each call; nothing is cached here.
		return new PrbbSettings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		return PrbbSettings.buildInputParameters(this.period);
	}
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return PrbbSettings.buildInputSeries(this.sourceHighs, this.sourceLows);
	}

	/**
	 * This overrides the base class's getPeriod, so code holding only the base type reads this
	 * period.
	 */
	@Override
	public final int getPeriod() {
		return this.period;
	}
	
	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}
	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// Period 14 gives 15.
		return StudyAlgorithm.PRBB.getSourceMinimumPoints(this.period);
	}
	
	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	public PrbbSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(PrbbProperty.getInstance(), inputParameters, inputSeries);

		// The checks run in the order period, highs, lows, and each throws before the next field
		// is set.
		final Integer periodValue = PrbbProperty.getInstance().getParameterValue(
			PrbbProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(periodValue==null) {
			throw new IllegalArgumentException("No value for paramer: " + PrbbProperty.INPUT_PARAMETER_PERIOD +
					" specified for study: " + PrbbProperty.getInstance().getStudyCode());
		}
		this.period = periodValue.intValue();
		
		this.sourceHighs = inputSeries.get(PrbbProperty.INPUT_SERIES_HIGHS);
		if(this.sourceHighs==null) {
			throw new IllegalArgumentException("No series: " + PrbbProperty.INPUT_SERIES_HIGHS +
					" specified for study: " + PrbbProperty.getInstance().getStudyCode());
		}
		
		this.sourceLows = inputSeries.get(PrbbProperty.INPUT_SERIES_LOWS);
		if(this.sourceLows==null) {
			throw new IllegalArgumentException("No series: " + PrbbProperty.INPUT_SERIES_LOWS +
					" specified for study: " + PrbbProperty.getInstance().getStudyCode());
		}
	}
	
	public PrbbSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows) {
		this(PrbbSettings.buildInputParameters(period), PrbbSettings.buildInputSeries(sourceHighs, sourceLows));
	}
}
