/*
 * Holds the period and the closes series that one study run needs, checked once at construction.
 * The map constructor pulls both values out of the maps and throws IllegalArgumentException when
 * either is missing. The typed constructor builds those maps and runs the same checks. The map
 * getters rebuild fresh maps from the fields on each call, so edits to a returned map do not reach
 * the settings.
 */
package com.veldefen.atas.framework.markets.studies.gdema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class GdemaSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceCloses;

	public GdemaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(GdemaProperty.getInstance(), inputParameters, inputSeries);
		// A null period is rejected below rather than replaced with a default.
		final Integer periodInp = GdemaProperty.getInstance().getParameterValue(GdemaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodInp == null) {
			throw new IllegalArgumentException("No value for paramer: " + GdemaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + GdemaProperty.getInstance().getStudyCode());
		} else {
			period = periodInp.intValue();
		}
		sourceCloses = inputSeries.get(GdemaProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + GdemaProperty.INPUT_SERIES_CLOSES + " specified for study: " + GdemaProperty.getInstance().getStudyCode());
		}
	}

	public GdemaSettings(int period, DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// The int is boxed to Integer, which matches the Integer.class lookup in the map
		// constructor.
		inputParameters.put(GdemaProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(GdemaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	public static final GdemaSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new GdemaSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm, giving 2 * period - 1, for example 19 for period 10.
		return StudyAlgorithm.GDEMA.getSourceMinimumPoints(period);
	}

}
