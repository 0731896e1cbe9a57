/*
 * Carries and checks the inputs of one DEMA calculation: an integer period and a closes series.
 * The convenience constructor packs its arguments into maps and calls the map-based one. That
 * constructor passes the maps to StudyDataSettings, then reads each value and throws
 * IllegalArgumentException if it is absent. getInputParameters and getInputSeries rebuild fresh
 * maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.dema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

@SuppressWarnings("cast")
public class DemaSettings extends StudyDataSettings {

	private final int period;
	
	private final DoubleSeries sourceCloses;

	public DemaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(DemaProperty.getInstance(), inputParameters, inputSeries);
		
		Integer periodValue = (Integer) DemaProperty.getInstance().getParameterValue(DemaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// Only null is rejected; this constructor does not check the period against the property's
		// range.
		if(periodValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + DemaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + DemaProperty.getInstance().getStudyCode());
		}
		period = periodValue;

		// A null closes series ends here with IllegalArgumentException, including one passed
		// through the convenience constructor.
		sourceCloses = inputSeries.get(DemaProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + DemaProperty.INPUT_SERIES_CLOSES + " specified for study: " + DemaProperty.getInstance().getStudyCode());
		}
	}
	
	public DemaSettings(int period, DoubleSeries sourceCloses) {
		// Routing through the map-based constructor keeps a single set of lookups and null checks
		// for both ways of building settings.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}
	
	private final static Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(DemaProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(DemaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	public final static DemaSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new DemaSettings(inputParameters, inputSeries);
	}

	/**
	 * Builds a new map on each call, so edits to the result do not reach this object.
	 */
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.period);
	}

	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	public final int getPeriod() {
		return period;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	/**
	 * 2 × period − 1 closes, taken from the DEMA algorithm; for example 39 for period 20.
	 */
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.DEMA.getSourceMinimumPoints(this.period);
	}
}
