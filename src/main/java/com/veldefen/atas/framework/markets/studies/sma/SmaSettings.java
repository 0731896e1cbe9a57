/*
 * Holds the checked inputs for one SMA study: the period and the closes series. Both constructors
 * end in the map-based one, which reads each value through SmaProperty and throws
 * IllegalArgumentException when one is missing. getInputParameters and getInputSeries build new
 * maps from the stored fields on each call, so editing a returned map leaves these settings
 * unchanged.
 */
package com.veldefen.atas.framework.markets.studies.sma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class SmaSettings extends StudyDataSettings {
	private final int period;
	private final DoubleSeries sourceCloses;

	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(SmaProperty.INPUT_PARAMETER_PERIOD, period);

		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(SmaProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return result;
	}

	public static final SmaSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> seriesIO) {
		return new SmaSettings(inputParameters, seriesIO);
	}

	public SmaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> seriesIO) {
		super(SmaProperty.getInstance(), inputParameters, seriesIO);

		// Reads the period under its key as an Integer; a null result stops construction.
		Integer period = SmaProperty.getInstance().getParameterValue(SmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + SmaProperty.getInstance().getStudyCode());
		}

		this.period = period.intValue();

		// The closes are looked up only in seriesIO, under the key that SmaProperty declares.
		DoubleSeries sourceCloses = seriesIO.get(SmaProperty.INPUT_SERIES_CLOSES);

		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + SmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + SmaProperty.getInstance().getStudyCode());
		}

		this.sourceCloses = sourceCloses;
	}

	public SmaSettings(int period, DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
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
		// The SMA algorithm returns the period itself, so a period of 10 needs 10 closes.
		return StudyAlgorithm.SMA.getSourceMinimumPoints(period);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
}
