/*
 * Holds and checks the SV study inputs: a period, a standard deviation multiplier and a close
 * series. Both constructors end in the map-based one. It hands the maps to the base settings, then
 * reads each value back and throws IllegalArgumentException when any of them is missing. The
 * getters expose the checked fields, and the map getters build new maps from those fields.
 */
package com.veldefen.atas.framework.markets.studies.smv;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class SmvSettings extends StudyDataSettings {

	private final int period;

	private final DoubleSeries sourceCloses;

	private final double standardDeviation;

	public SmvSettings(final int period, final double standardDeviation, final DoubleSeries sourceCloses) {
		// Convenience form that packs the values into the same maps the map constructor reads.
		this(buildInputParameters(period, standardDeviation), buildInputSeries(sourceCloses));
	}

	private final static Map<String, Object> buildInputParameters(final int period, final double standardDeviation) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// Period is boxed to Integer and the deviation to Double, which are the types the
		// constructor reads back with getParameterValue.
		inputParameters.put(SmvProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(SmvProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, standardDeviation);
		return inputParameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries source) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(SmvProperty.INPUT_SERIES_CLOSES, source);
		return inputSeries;
	}

	public final static SmvSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new SmvSettings(inputParameters, inputSeries);
	}

	public SmvSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(SmvProperty.getInstance(), inputParameters, inputSeries);

		// Read as an Integer through SmvProperty's getParameterValue; a null result stops
		// construction before any field is set.
		final Integer readPeriod = SmvProperty.getInstance().getParameterValue(SmvProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(readPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmvProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + SmvProperty.getInstance().getStudyCode());
		}
		this.period = readPeriod.intValue();

		final Double readStandardDeviation = SmvProperty.getInstance().getParameterValue(SmvProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, inputParameters, Double.class);
		if(readStandardDeviation == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmvProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS + " specified for study: " + SmvProperty.getInstance().getStudyCode());
		}
		this.standardDeviation = readStandardDeviation.doubleValue();

		// The closes series is taken straight from the map, with no conversion, and a missing
		// entry is rejected.
		this.sourceCloses = inputSeries.get(SmvProperty.INPUT_SERIES_CLOSES);
		if(this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + SmvProperty.INPUT_SERIES_CLOSES + " specified for study: " + SmvProperty.getInstance().getStudyCode());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on every call, so a caller that changes it leaves these settings
		// untouched.
		return buildInputParameters(this.period, this.standardDeviation);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The minimum number of source points equals the period, so the default period needs 10
		// closes.
		return StudyAlgorithm.SV.getSourceMinimumPoints(this.period);
	}

	public final double getStandardDeviation() {
		return this.standardDeviation;
	}
}
