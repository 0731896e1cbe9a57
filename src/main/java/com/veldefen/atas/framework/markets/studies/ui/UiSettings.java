/*
 * Carries the period and the closes series for one study instance, and checks at construction that
 * both are present. The map constructor reads them from generic parameter and series maps. The
 * typed constructor packs its arguments into such maps under the same keys first. The getters
 * rebuild those maps on demand, and getSourceMinimumPoints asks StudyAlgorithm.UI how many points
 * the period needs.
 */
package com.veldefen.atas.framework.markets.studies.ui;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Study data settings for the ulcer index study.
 */
public class UiSettings extends StudyDataSettings {

	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> map = new HashMap<String, Object>();

		// The int is boxed to Integer, the type the constructor later asks getParameterValue for.
		map.put(UiProperty.INPUT_PARAMETER_PERIOD, period);

		return map;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
		final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();

		map.put(UiProperty.INPUT_SERIES_CLOSES, closes);

		return map;
	}

	public static final UiSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new UiSettings(inputParameters, inputSeries);
	}

	private final DoubleSeries sourceCloses;
	private final int period;

	public UiSettings(Map<String, Object> parameter, Map<String, DoubleSeries> inputSeries) {
		super(UiProperty.getInstance(), parameter, inputSeries);

		// getParameterValue looks the period up by name and type; a missing value stops
		// construction with IllegalArgumentException before the unboxing below can throw a
		// NullPointerException.
		Integer val = UiProperty.getInstance().getParameterValue(UiProperty.INPUT_PARAMETER_PERIOD, parameter, Integer.class);
		if (val == null) {
			throw new IllegalArgumentException("No value for paramer: " + UiProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
					+ UiProperty.getInstance().getStudyCode());
		}
		period = val;

		// The closes must be present under the closes key, or construction fails with
		// IllegalArgumentException.
		sourceCloses = inputSeries.get(UiProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + UiProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ UiProperty.getInstance().getStudyCode());
		}

	}

	public UiSettings(int period, DoubleSeries sourceQuotes) {
		// Routing through the map constructor applies the same checks to both ways of building
		// settings.
		this(buildInputParameters(period), buildInputSeries(sourceQuotes));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new map built from the stored period, so changing that map leaves
		// these settings unchanged.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	/**
	 * @return the period
	 */
	@Override
	public final int getPeriod() {
		return period;
	}

	/**
	 * @return the sourceCloses
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.UI.getSourceMinimumPoints(period);
	}

}
