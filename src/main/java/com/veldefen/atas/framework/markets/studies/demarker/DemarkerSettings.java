/*
 * Holds the validated inputs for one DeMarker study: the period and the high and low source
 * series. Both constructors end in the map-based one, which reads each value through
 * DemarkerProperty's keys. It throws IllegalArgumentException when any value is missing, so a
 * built object always has all three set. The getters rebuild the maps from the fields on each
 * call, and getSourceMinimumPoints delegates to the DeMarker algorithm.
 */
package com.veldefen.atas.framework.markets.studies.demarker;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DemarkerSettings extends StudyDataSettings {

	private final int period;


	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	public DemarkerSettings(final Map<String, Object> inputParameters, 
			final Map<String, DoubleSeries> inputSeries) {
		
		super(DemarkerProperty.getInstance(), inputParameters, inputSeries);
		
		// The lookup goes through DemarkerProperty, so the key and the expected Integer type match
		// the declared period parameter.
		Integer period = DemarkerProperty.getInstance().getParameterValue(DemarkerProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + DemarkerProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + DemarkerProperty.getInstance().getStudyCode());
		} else {
			this.period = period.intValue();
		}
		
		// A map that lacks the highs key, or maps it to null, is rejected below.
		sourceHighs = inputSeries.get(DemarkerProperty.INPUT_SERIES_HIGHS);
		
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + DemarkerProperty.INPUT_SERIES_HIGHS + " specified for study: " + DemarkerProperty.getInstance().getStudyCode());
		}
		
		sourceLows = inputSeries.get(DemarkerProperty.INPUT_SERIES_LOWS);
		
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: " + DemarkerProperty.INPUT_SERIES_LOWS + " specified for study: " + DemarkerProperty.getInstance().getStudyCode());
		}

	}
	
	public DemarkerSettings(final int period, 
			final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows) {
		
		// Packs the typed values into maps, so all validation runs only in the map constructor.
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows));
	}

	private static final Map<String, Object> buildInputParameters(final int period){
		
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		// The int is autoboxed to Integer, the type the map constructor asks getParameterValue
		// for.
		inputParameters.put(DemarkerProperty.INPUT_PARAMETER_PERIOD, period);
		
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows){
		
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(DemarkerProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(DemarkerProperty.INPUT_SERIES_LOWS, sourceLows);
		
		return inputSeries;
	}
	
	/**
	 * Always creates a new object; reuse of studies happens in Demarker's cache, not here.
	 */
	public static final DemarkerSettings getInstance(final Map<String, Object> inputParameters, 
			final Map<String, DoubleSeries> inputSeries) {
		
		return new DemarkerSettings(inputParameters, inputSeries);
	}


	@Override
	public final Map<String, Object> getInputParameters() {
		// A fresh map is built on each call, so a caller changing it does not alter these
		// settings.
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

		// Returns period + 1 points, e.g. 15 for the default period of 14.
		return StudyAlgorithm.DEMARKER.getSourceMinimumPoints(period);
	}
}
