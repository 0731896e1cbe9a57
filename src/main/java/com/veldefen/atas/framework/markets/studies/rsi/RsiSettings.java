/*
 * Holds and validates the inputs for one RSI study: the period and the close series. They can come
 * from generic name-keyed maps, which the constructor checks, or from typed arguments that are
 * first packed into such maps, so both paths run the same checks. The getters for the maps build
 * fresh maps from the stored fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.rsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.StudyDataSettings;

public class RsiSettings extends StudyDataSettings {

	private final int period;
	private final unnamed.DoubleSeries sourceCloses;
	
	public RsiSettings(Map<String, Object> inputParameters, Map<String, unnamed.DoubleSeries> inputSeries) {
		super(RsiProperty.getInstance(), inputParameters, inputSeries);
		final Integer periodTemp = RsiProperty.getInstance().getParameterValue(RsiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A null period fails construction with IllegalArgumentException before the series is
		// looked up.
		if(periodTemp == null) {
			throw new IllegalArgumentException("No value for paramer: " + RsiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + RsiProperty.getInstance().getStudyCode());
		}
		period = periodTemp.intValue();

		sourceCloses = inputSeries.get(RsiProperty.INPUT_SERIES_CLOSES);
		// The closes entry is required; any other keys in the map are ignored here.
		if(sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + RsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + RsiProperty.getInstance().getStudyCode());
		}
	}

	public RsiSettings(int period, unnamed.DoubleSeries closes) {
		this(buildInputParameters(period), buildInputSeries(closes));
	}
	
	private final static Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// Autoboxed to Integer so the constructor can read it back with Integer.class.
		inputParameters.put(RsiProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private final static Map<String, unnamed.DoubleSeries> buildInputSeries(unnamed.DoubleSeries closes) {
		final Map<String, unnamed.DoubleSeries> inputSeries = new HashMap<String, unnamed.DoubleSeries>();
		inputSeries.put(RsiProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	public final static RsiSettings getInstance(Map<String, Object> inputParameters, Map<String, unnamed.DoubleSeries> series) {
		return new RsiSettings(inputParameters, series);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map each call, so callers changing it do not alter these settings.
		return buildInputParameters(getPeriod());
	}
	
	@Override
	public final Map<String, unnamed.DoubleSeries> getInputSeries() {
		return buildInputSeries(getSourceCloses());
	}
	
	@Override
	public final int getPeriod() {
		return period;
	}
	
	public final unnamed.DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		return unnamed.StudyAlgorithm.RSI.getSourceMinimumPoints(getPeriod());
	}
}
