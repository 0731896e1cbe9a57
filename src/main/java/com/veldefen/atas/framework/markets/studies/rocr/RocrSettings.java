/*
 * Holds one ROCR configuration, a period and a closes series, validated from generic name-keyed
 * maps. Both constructors end in the map-based one, which throws IllegalArgumentException when
 * either value is missing. The getters build fresh maps from the stored fields, so the maps they
 * hand out share no state with the maps passed in.
 */
package com.veldefen.atas.framework.markets.studies.rocr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class RocrSettings extends StudyDataSettings {

	public RocrSettings(final Map<String, Object> parameterValuesMap, final Map<String, DoubleSeries> seriesMap) {
		super(RocrProperty.getInstance(), parameterValuesMap, seriesMap);

		// A null result is rejected before the unboxing below, which would otherwise throw a
		// NullPointerException.
		final Integer period = RocrProperty.getInstance().getParameterValue(RocrProperty.INPUT_PARAMETER_PERIOD, parameterValuesMap, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + RocrProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + RocrProperty.getInstance().getStudyCode());
		}
		this.period = period;

		// The closes series is required; a map with no "closes" entry, or a null value under that
		// key, is rejected.
		this.sourceCloses = seriesMap.get(RocrProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + RocrProperty.INPUT_SERIES_CLOSES + " specified for study: " + RocrProperty.getInstance().getStudyCode());
		}
	}

	public RocrSettings(final int period, final DoubleSeries sourceCloses) {
		// Wraps the plain values into one-entry maps so that validation runs through the map-based
		// constructor.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		inputParameters.put(RocrProperty.INPUT_PARAMETER_PERIOD, period);

		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries.put(RocrProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return inputSeries;
	}

	public static final RocrSettings getInstance(final Map<String, Object> parameterValuesMap, final Map<String, DoubleSeries> seriesMap) {
		// Not cached: each call builds and validates a new settings object.
		return new RocrSettings(parameterValuesMap, seriesMap);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new one-entry map on each call, so callers may change it without affecting
		// this object.
		return buildInputParameters(this.period);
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
		// Delegates to the ROCR algorithm; in RocrAlgo the minimum is period + 1, which is 11
		// closes for a period of 10.
		return StudyAlgorithm.ROCR.getSourceMinimumPoints(this.period);
	}

	private final int period;

	private final DoubleSeries sourceCloses;

}
