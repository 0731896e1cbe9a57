/*
 * Checks and stores the inputs of a study computed by the LRIT algorithm: an integer period and a
 * closes series. These arrive as name-keyed maps or as typed arguments, and the typed arguments
 * are packed into maps so that one constructor does all checking. The map getters rebuild maps
 * from the fields each time.
 */
package com.veldefen.atas.framework.markets.studies.lrit;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class LritSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceClose;

	public LritSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(LritProperty.getInstance(), inputParameters, inputSeries);

		// The base class has already taken the maps. A null result here means the period could not
		// be read and leads to an exception naming the study code.
		Integer period = LritProperty.getInstance().getParameterValue(LritProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + LritProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + LritProperty.getInstance().getStudyCode());
		}
		this.period = period;

		// A closes series that is missing or null is rejected in the same way.
		sourceClose = inputSeries.get(LritProperty.INPUT_SERIES_CLOSES);

		if (sourceClose == null) {
			throw new IllegalArgumentException("No series: " + LritProperty.INPUT_SERIES_CLOSES + " specified for study: " + LritProperty.getInstance().getStudyCode());
		}
	}
	

	/**
	 * E.g. new LritSettings(10, closes) creates {"period"=10} and {"closes"=closes} and runs the
	 * map constructor.
	 */
	public LritSettings(int period, DoubleSeries seriesClose) {
		this(buildInputParameters(period), buildInputSeries(seriesClose));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put(LritProperty.INPUT_PARAMETER_PERIOD, Integer .valueOf(period));
		return parameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries seriesClose) {
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries.put(LritProperty.INPUT_SERIES_CLOSES, seriesClose);
		return inputSeries;
	}

	public static final LritSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new LritSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A fresh HashMap is made per call, so edits by callers do not change this object; only
		// the series reference is shared.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceClose);
	}


	@Override
	public final int getPeriod() {
		return period;
	}
	
	public final DoubleSeries getSourceCloses() {
		return  sourceClose;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The minimum source length is taken from the LRIT algorithm for this period.
		return StudyAlgorithm.LRIT.getSourceMinimumPoints(period);
	}
}
