/*
 * Holds and validates the single close series the pivot point study takes as input, built from a
 * named map or from the series directly.
 */
package com.veldefen.atas.framework.markets.studies.pivotpoint;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PivotPointSettings extends StudyDataSettings {

	/**
	 * Makes a new object on each call.
	 */
	public static final PivotPointSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		return new PivotPointSettings(parameters, inputSeries);
	}

	private final DoubleSeries sourceCloses;

	/**
	 * A map without a closes entry, or with null for it, throws IllegalArgumentException naming
	 * the key and the study code.
	 */
	public PivotPointSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(PivotPointProperty.getInstance(), inputParameters, inputSeries);
		this.sourceCloses = inputSeries.get(PivotPointProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + PivotPointProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ PivotPointProperty.getInstance().getStudyCode());
		}
	}

	public PivotPointSettings(final DoubleSeries sourceCloses) {
		// Runs the series through the same map and null check, so a null argument throws too.
		this(buildInputParameters(), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters() {
		return new HashMap<String, Object>();
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>(1);
		inputSeries.put(PivotPointProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new empty map on each call, since the study has no parameters.
		return buildInputParameters();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the shared PIVOTPOINT algorithm, whose minimum takes no period argument.
		return StudyAlgorithm.PIVOTPOINT.getSourceMinimumPoints();
	}

}
