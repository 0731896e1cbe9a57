/*
 * Holds the six validated source series of the pass-through study, which takes no parameters. The
 * six-series constructor packs them into a map and delegates to the map constructor. That
 * constructor passes the maps to the base class, then pulls out each series by its DummyProperty
 * key. Validation runs in the order opens, highs, lows, closes, volumes, open interests, so the
 * first missing series is the one reported. Both input getters build new maps from the stored
 * fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.dummy;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DummySettings extends StudyDataSettings {

	private static final Map<String, Object> buildInputParameters() {

		// A new empty map is built on every call, since this study has no parameters.
		final Map<String, Object> ip = new HashMap<String, Object>();

		return ip;
	}

	/**
	 * The keys match DummyProperty's input series names so that the map constructor can find each
	 * series. Null arguments are stored as given and are then rejected by that constructor.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(
			DoubleSeries sourceOpens, DoubleSeries sourceHighs,
			DoubleSeries sourceLows, DoubleSeries sourceCloses,
			DoubleSeries sourceVolumes, DoubleSeries sourceOpenInterests) {

		final Map<String, DoubleSeries> is = new HashMap<String, DoubleSeries>();

		is.put(DummyProperty.INPUT_SERIES_OPENS, sourceOpens);
		is.put(DummyProperty.INPUT_SERIES_HIGHS, sourceHighs);
		is.put(DummyProperty.INPUT_SERIES_LOWS, sourceLows);
		is.put(DummyProperty.INPUT_SERIES_CLOSES, sourceCloses);
		is.put(DummyProperty.INPUT_SERIES_VOLUMES, sourceVolumes);
		is.put(DummyProperty.INPUT_SERIES_OPEN_INT, sourceOpenInterests);

		return is;
	}

	/**
	 * A new settings object is built on every call; nothing is cached here.
	 */
	public static final DummySettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> chartData) {

		return new DummySettings(inputParameters, chartData);
	}

	private final DoubleSeries sourceOpens;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;
	private final DoubleSeries sourceOpenInterests;

	public DummySettings(final DoubleSeries sourceOpens,
			final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows, final DoubleSeries sourceCloses,
			final DoubleSeries sourceVolumes,
			final DoubleSeries sourceOpenInterests) {
		this(DummySettings.buildInputParameters(), DummySettings
				.buildInputSeries(sourceOpens, sourceHighs, sourceLows,
						sourceCloses, sourceVolumes, sourceOpenInterests));
	}

	/**
	 * The parameter map is passed to the base class without any check here; only the six series
	 * are validated.
	 */
	public DummySettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> chartData) {
		super(DummyProperty.getInstance(), inputParameters, chartData);

		this.sourceOpens = chartData.get(DummyProperty.INPUT_SERIES_OPENS);
		// A missing series throws an IllegalArgumentException that names its key and the study
		// code; the series after it are then not read.
		if (this.sourceOpens == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_OPENS
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}

		this.sourceHighs = chartData.get(DummyProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_HIGHS
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}

		this.sourceLows = chartData.get(DummyProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_LOWS
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}

		this.sourceCloses = chartData.get(DummyProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_CLOSES
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}

		this.sourceVolumes = chartData.get(DummyProperty.INPUT_SERIES_VOLUMES);
		if (this.sourceVolumes == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_VOLUMES
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}

		this.sourceOpenInterests = chartData
				.get(DummyProperty.INPUT_SERIES_OPEN_INT);
		if (this.sourceOpenInterests == null) {
			throw new IllegalArgumentException("No series: "
					+ DummyProperty.INPUT_SERIES_OPEN_INT
					+ " specified for study: "
					+ DummyProperty.getInstance().getStudyCode());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {

		return DummySettings.buildInputParameters();
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {

		// The map is rebuilt from the stored fields, so it always holds all six series under their
		// DummyProperty keys.
		return DummySettings.buildInputSeries(this.sourceOpens, this.sourceHighs,
				this.sourceLows, this.sourceCloses, this.sourceVolumes,
				this.sourceOpenInterests);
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

	@Override
	public int getSourceMinimumPoints() {

		// The minimum point count is delegated to StudyAlgorithm.DUMMY, keeping the settings and
		// the algorithm on one rule.
		return StudyAlgorithm.DUMMY.getSourceMinimumPoints(this.period);
	}

	public final DoubleSeries getSourceOpenInterests() {

		return this.sourceOpenInterests;
	}

	public final DoubleSeries getSourceOpens() {

		return this.sourceOpens;
	}

	public final DoubleSeries getSourceVolumes() {

		return this.sourceVolumes;
	}
}
