/*
 * Holds the validated inputs of the study: a period plus the highs, lows and closes series, read
 * from name-keyed maps using KcProperty's keys. The map constructor rejects any missing entry with
 * IllegalArgumentException, and the typed constructor packs its arguments into such maps and
 * delegates to it. The map getters rebuild new maps from the fields, and the minimum source length
 * comes from the KC algorithm for the stored period.
 */
package com.veldefen.atas.framework.markets.studies.kc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class KcSettings extends StudyDataSettings {
	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	public KcSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(KcProperty.getInstance(), inputParameters, inputSeries);

		// The value is read through KcProperty, so it follows the schema's definition of the
		// parameter; a null result ends construction with an exception that names the key and the
		// study code.
		final Integer period = KcProperty.getInstance().getParameterValue(KcProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: "
				+ KcProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
				+ KcProperty.getInstance().getStudyCode());
		}
		this.period = period.intValue();
		// Series are checked in the order highs, lows, closes, so when several are missing the
		// message names the first of them.
		sourceHighs = inputSeries.get(KcProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: "
				+ KcProperty.INPUT_SERIES_HIGHS + " specified for study: "
				+ KcProperty.getInstance().getStudyCode());
		}
		sourceLows = inputSeries.get(KcProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: "
				+ KcProperty.INPUT_SERIES_LOWS + " specified for study: "
				+ KcProperty.getInstance().getStudyCode());
		}
		sourceCloses = inputSeries.get(KcProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: "
				+ KcProperty.INPUT_SERIES_CLOSES + " specified for study: "
				+ KcProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * The arguments come in the order period, closes, highs, lows, while buildInputSeries takes
	 * highs, lows, closes; the delegating call reorders them to match.
	 */
	public KcSettings(final int period, final DoubleSeries sourceCloses, final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows) {
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(KcProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));

		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(KcProperty.INPUT_SERIES_HIGHS, sourceHighs);
		result.put(KcProperty.INPUT_SERIES_LOWS, sourceLows);
		result.put(KcProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return result;
	}

	/**
	 * Always builds a new settings object; reusing study instances is left to the study cache.
	 */
	public static final KcSettings getInstance(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		return new KcSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map on each call, built from the stored period, so changes a caller makes to it do
		// not reach this object.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also rebuilt per call from the three stored series under their KcProperty keys.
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
		// Delegates to the KC algorithm, which returns the period itself, for example 10 for the
		// default.
		return StudyAlgorithm.KC.getSourceMinimumPoints(period);
	}
}
