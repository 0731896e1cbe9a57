/*
 * Holds and validates the inputs of one study instance: an integer period and the high, low and
 * close series. Settings come either from named maps, as the framework passes them, or from plain
 * values, which the second constructor turns into those maps before the same checks run. The input
 * map getters rebuild new maps from the fields on every call.
 */
package com.veldefen.atas.framework.markets.studies.pgo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PgoSettings extends StudyDataSettings {

	/**
	 * Makes a new object on each call; nothing is cached here.
	 */
	public static final PgoSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		return new PgoSettings(parameters, inputSeries);
	}

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	/**
	 * The base class receives both maps before any check runs; a missing period or series then
	 * throws IllegalArgumentException naming the missing key and the study code.
	 */
	public PgoSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(PgoProperty.getInstance(), inputParameters, inputSeries);
		final Integer value1 = PgoProperty.getInstance().getParameterValue(PgoProperty.INPUT_PARAMETER_PERIOD, inputParameters,
				Integer.class);
		if (value1 == null) {
			throw new IllegalArgumentException("No value for paramer: " + PgoProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
					+ PgoProperty.getInstance().getStudyCode());
		}
		// Unboxed to int; a null value cannot reach here because of the check above.
		this.period = value1;
		// Each series is fetched by the key PgoProperty declares; this constructor ignores any
		// other keys in the map.
		this.sourceHighs = inputSeries.get(PgoProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + PgoProperty.INPUT_SERIES_HIGHS + " specified for study: "
					+ PgoProperty.getInstance().getStudyCode());
		}
		this.sourceLows = inputSeries.get(PgoProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) {
			throw new IllegalArgumentException("No series: " + PgoProperty.INPUT_SERIES_LOWS + " specified for study: "
					+ PgoProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = inputSeries.get(PgoProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + PgoProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ PgoProperty.getInstance().getStudyCode());
		}
	}

	public PgoSettings(final int period, final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses) {
		// Wraps the values in maps so they go through the same lookups and null checks as
		// framework input; a null series argument therefore throws too.
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PgoProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(PgoProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(PgoProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(PgoProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a fresh map each time, so changing it does not alter the stored period.
		return buildInputParameters(this.period);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceMinimumPoints() {
		// Asks the shared PGO algorithm for the minimum number of source points for the stored
		// period.
		return StudyAlgorithm.PGO.getSourceMinimumPoints(this.period);
	}

}
