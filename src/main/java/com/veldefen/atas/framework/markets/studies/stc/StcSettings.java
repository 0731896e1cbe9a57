/*
 * Validates and stores the parameters and the closes series for one study instance. The map
 * constructor does the work: it hands the raw maps to the base class, then reads period, fast
 * period, slow period and closes in that order, and throws IllegalArgumentException at the first
 * one missing. The int constructor only packs its arguments into maps and delegates, and the map
 * getters rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.stc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class StcSettings extends StudyDataSettings {

	private final DoubleSeries sourceCloses;

	private final int period;

	private final int fastPeriod;

	private final int slowPeriod;

	public StcSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(StcProperty.getInstance(), inputParameters, inputSeries);

		// A null from getParameterValue, asked for an Integer, counts as a missing parameter.
		final Integer period = StcProperty.getInstance().getParameterValue(
				StcProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					StcProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + StcProperty.getInstance().getStudyCode());
		}
		this.period = period.intValue();

		final Integer fastPeriod = StcProperty.getInstance().getParameterValue(
				StcProperty.INPUT_PARAMETER_FAST_PERIOD, inputParameters, Integer.class);
		if (fastPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					StcProperty.INPUT_PARAMETER_FAST_PERIOD + " specified for study: " + StcProperty.getInstance().getStudyCode());
		}
		this.fastPeriod = fastPeriod.intValue();

		final Integer slowPeriod = StcProperty.getInstance().getParameterValue(
				StcProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParameters, Integer.class);
		if (slowPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " +
					StcProperty.INPUT_PARAMETER_SLOW_PERIOD + " specified for study: " + StcProperty.getInstance().getStudyCode());
		}
		this.slowPeriod = slowPeriod.intValue();

		// The series comes straight from the map, not through getParameterValue, and that same
		// object is kept in the field.
		this.sourceCloses = inputSeries.get(StcProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " +
					StcProperty.INPUT_SERIES_CLOSES + " specified for study: " + StcProperty.getInstance().getStudyCode());
		}
	}

	public StcSettings(final int period, final int fastPeriod, final int slowPeriod, final DoubleSeries closes) {
		this(buildInputParameters(period, fastPeriod, slowPeriod), buildInputSeries(closes));
	}

	private static final Map<String, Object> buildInputParameters(final int period, final int fastPeriod, final int slowPeriod) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// The ints are autoboxed to Integer, matching the Integer.class lookup in the map
		// constructor.
		inputParameters.put(StcProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(StcProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
		inputParameters.put(StcProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(StcProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}

	public static final StcSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// A new settings object is built on every call, and nothing is cached here.
		return new StcSettings(inputParameters, inputSeries);
	}

	public final int getFastPeriod() {
		return this.fastPeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new map, so a caller editing it leaves these settings unchanged;
		// getInputSeries works the same way but shares the series object itself.
		return buildInputParameters(this.period, this.fastPeriod, this.slowPeriod);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final int getSlowPeriod() {
		return this.slowPeriod;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The default parameters 10, 23 and 50 give 68.
		return StudyAlgorithm.STC.getSourceMinimumPoints(this.period, this.fastPeriod, this.slowPeriod);
	}
}
