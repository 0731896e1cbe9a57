/*
 * Holds the one input EWO needs, the closes series, and checks at construction that it is present.
 * The two map views it reports are rebuilt on every call, so they reflect only the stored field.
 */
package com.veldefen.atas.framework.markets.studies.ewo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EwoSettings extends StudyDataSettings {
	private final DoubleSeries sourceCloses;

	public EwoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(EwoProperty.getInstance(), inputParameters, inputSeries);

		sourceCloses = inputSeries.get(EwoProperty.INPUT_SERIES_CLOSES);
		// A null closes argument passed to the convenience constructor also ends up here, because
		// HashMap stores the null and get returns it.
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + EwoProperty.INPUT_SERIES_CLOSES + " specified for study: " + EwoProperty.getInstance().getStudyCode());
		}
	}

	public EwoSettings(DoubleSeries closes) {
		this(buildInputParameters(), buildInputSeries(closes));
	}

	private static final Map<String, Object> buildInputParameters() {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries.put(EwoProperty.INPUT_SERIES_CLOSES, closes);

		return inputSeries;
	}

	public static final EwoSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new EwoSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new empty map on each call, since EWO has no tunable parameters.
		return buildInputParameters();
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Returns a fresh single-entry map, so a caller that changes it does not affect
		// sourceCloses.
		return buildInputSeries(sourceCloses);
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm's fixed minimum of 35 points.
		return StudyAlgorithm.EWO.getSourceMinimumPoints();
	}
}
