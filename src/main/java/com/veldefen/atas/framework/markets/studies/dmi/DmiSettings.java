/*
 * Holds and checks the inputs of one DMI study: the period and the high, low and close series.
 * Both constructors end in the map-based one, which reads each value by its DmiProperty key and
 * rejects any missing one; the typed constructor first packs its arguments into such maps. The
 * getters rebuild those maps on demand, and the minimum source size is delegated to the DMI
 * algorithm.
 */
package com.veldefen.atas.framework.markets.studies.dmi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DmiSettings extends StudyDataSettings {

	private final int period;

	private final DoubleSeries sourceHighs;

	private final DoubleSeries sourceLows;

	private final DoubleSeries sourceCloses;

	public DmiSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(DmiProperty.getInstance(), inputParameters, inputSeries);

		// The lookup goes through DmiProperty, so the value arrives typed as Integer. A null
		// result raises IllegalArgumentException before any series is checked.
		final Integer period = DmiProperty.getInstance().getParameterValue(DmiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null)
			throw new IllegalArgumentException("No value for paramer: " + DmiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + DmiProperty.getInstance().getStudyCode());
		this.period = period.intValue();

		// Series are checked in the order highs, lows, closes, and the first missing one is named
		// in the exception.
		sourceHighs = inputSeries.get(DmiProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null)
			throw new IllegalArgumentException("No series: " + DmiProperty.INPUT_SERIES_HIGHS + " specified for study: " + DmiProperty.getInstance().getStudyCode());

		sourceLows = inputSeries.get(DmiProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null)
			throw new IllegalArgumentException("No series: " + DmiProperty.INPUT_SERIES_LOWS + " specified for study: " + DmiProperty.getInstance().getStudyCode());

		sourceCloses = inputSeries.get(DmiProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null)
			throw new IllegalArgumentException("No series: " + DmiProperty.INPUT_SERIES_CLOSES + " specified for study: " + DmiProperty.getInstance().getStudyCode());
	}

	public DmiSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new  HashMap<String, Object>();
		inputParameters.put(DmiProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new  HashMap<String, DoubleSeries>();
		inputSeries.put(DmiProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(DmiProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(DmiProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * Builds a new object on each call; instances are shared only later, through Dmi's cache.
	 */
	public static final DmiSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new DmiSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new HashMap on each call, so changes made by the caller do not reach these
		// settings.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Equals period + 1, for example 15 for the default period of 14.
		return StudyAlgorithm.DMI.getSourceMinimumPoints(period);
	}
}
