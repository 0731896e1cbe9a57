/*
 * Holds and validates the three source series a WCP study reads, keyed by the WcpProperty names.
 * Both constructors end in the map-based one. It passes the maps to the base settings and then
 * rejects any missing series. The getters rebuild fresh maps from the stored fields on every call.
 */
package com.veldefen.atas.framework.markets.studies.wcp;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("javadoc")
public class WcpSettings extends StudyDataSettings {
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	/**
	 * Series are checked in the order highs, lows, closes, so only the first missing one is
	 * reported. A key mapped to null counts as missing, which is where null arguments to the
	 * positional constructor end up.
	 */
	public WcpSettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		super(WcpProperty.getInstance(), inputParameters, inputSeries);

		this.sourceHighs = inputSeries
				.get(WcpProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) {
			throw new IllegalArgumentException("No series: "
					+ WcpProperty.INPUT_SERIES_HIGHS
					+ " specified for study: "
					+ WcpProperty.getInstance().getStudyCode());
		}

		this.sourceLows = inputSeries.get(WcpProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) {
			throw new IllegalArgumentException("No series: "
					+ WcpProperty.INPUT_SERIES_LOWS
					+ " specified for study: "
					+ WcpProperty.getInstance().getStudyCode());
		}

		this.sourceCloses = inputSeries
				.get(WcpProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: "
					+ WcpProperty.INPUT_SERIES_CLOSES
					+ " specified for study: "
					+ WcpProperty.getInstance().getStudyCode());
		}
	}

	public WcpSettings(final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		// Builds both maps from the three series, then runs the same validation as the map
		// constructor.
		this(WcpSettings.buildInputParameters(), WcpSettings
				.buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	private final static Map<String, Object> buildInputParameters() {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		return inputParameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries
				.put(WcpProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(WcpProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(WcpProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return inputSeries;
	}

	public final static WcpSettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		return new WcpSettings(inputParameters, inputSeries);
	}

	@Override
	public Map<String, Object> getInputParameters() {
		// Returns a new empty map on each call, not the map given to the constructor.
		return WcpSettings.buildInputParameters();
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// A new map per call, so a caller changing it does not alter these settings.
		return WcpSettings.buildInputSeries(sourceHighs, sourceLows,
				sourceCloses);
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
		// Delegates to the shared WCP algorithm instead of storing its own minimum.
		return StudyAlgorithm.WCP.getSourceMinimumPoints();
	}
}
