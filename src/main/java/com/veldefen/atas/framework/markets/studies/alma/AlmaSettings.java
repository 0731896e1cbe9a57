/*
 * Holds the checked ALMA inputs: integer sigma, double offset, integer windowSize and the closes
 * series. The typed constructor packs its arguments into maps and defers to the map constructor.
 * That constructor passes the maps to StudyDataSettings, then reads each value back through
 * AlmaProperty and throws IllegalArgumentException for the first one missing. getInputParameters
 * and getInputSeries rebuild maps from the fields with the same keys, and getSourceMinimumPoints
 * passes all three parameters to the ALMA algorithm.
 */
package com.veldefen.atas.framework.markets.studies.alma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AlmaSettings extends StudyDataSettings {

	private final int sigma;

	private final double offset;

	private final int windowSize;

	private final DoubleSeries sourceCloses;

	public AlmaSettings(final int sigma, final double offset, final int windowSize, final DoubleSeries closes) {
		this(AlmaSettings.buildInputParameters(sigma, offset, windowSize), AlmaSettings.buildInputSeries(closes));
	}

	public AlmaSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		super(AlmaProperty.getInstance(), parameters, series);
		Integer intValue;
		Double doubleValue;

		// A null result becomes an exception naming the parameter and the study code; the checks
		// run sigma, offset, windowSize, then closes, so the first gap found is the one reported.
		intValue = AlmaProperty.getInstance().getParameterValue(AlmaProperty.INPUT_PARAMETER_SIGMA, parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: sigma specified for study: " + AlmaProperty.getInstance().getStudyCode());
		}
		sigma = intValue.intValue();

		// offset is fetched as a Double, unlike the other two parameters, matching the Double
		// default and range declared in AlmaProperty.
		doubleValue = AlmaProperty.getInstance().getParameterValue(AlmaProperty.INPUT_PARAMETER_OFFSET, parameters, Double.class);
		if (doubleValue == null) {
			throw new IllegalArgumentException("No value for paramer: offset specified for study: " + AlmaProperty.getInstance().getStudyCode());
		}
		offset = doubleValue.doubleValue();

		intValue = AlmaProperty.getInstance().getParameterValue(AlmaProperty.INPUT_PARAMETER_WINDOW_SIZE, parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: windowSize specified for study: " + AlmaProperty.getInstance().getStudyCode());
		}
		windowSize = intValue.intValue();

		// A closes key mapped to null fails the same way as a missing key.
		sourceCloses = series.get(AlmaProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: closes specified for study: " + AlmaProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * Builds a new HashMap on each call, keyed by the same AlmaProperty constants the constructor
	 * looks up, so changing the result leaves the fields untouched.
	 */
	private static final Map<String, Object> buildInputParameters(final int sigma, final double offset, final int windowSize) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put(AlmaProperty.INPUT_PARAMETER_SIGMA, Integer.valueOf(sigma));
		map.put(AlmaProperty.INPUT_PARAMETER_OFFSET, Double.valueOf(offset));
		map.put(AlmaProperty.INPUT_PARAMETER_WINDOW_SIZE, Integer.valueOf(windowSize));

		return map;
	}

	/**
	 * Only the map is new; the closes series put into it is the object passed in.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
		Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();

		map.put(AlmaProperty.INPUT_SERIES_CLOSES, closes);

		return map;
	}

	/**
	 * Builds a new object on every call; nothing is cached here.
	 */
	public static final AlmaSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		return new AlmaSettings(parameters, series);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(sigma, offset, windowSize);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	public final double getOffset() {
		return offset;
	}

	public final int getSigma() {
		return sigma;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.ALMA.getSourceMinimumPoints(sigma, offset, windowSize);
	}

	public final int getWindowSize() {
		return windowSize;
	}

}
