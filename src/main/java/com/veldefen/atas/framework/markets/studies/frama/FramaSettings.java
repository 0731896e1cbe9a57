/*
 * Holds one FRAMA configuration: period, deviation and the three source series. It can be built
 * from plain values, which are first turned into maps keyed by FramaProperty's names, or straight
 * from such maps. Both paths end in the map constructor. It hands the maps to the base class and
 * then pulls each value back out. A missing period or deviation, or a missing highs, lows or
 * closes series, throws IllegalArgumentException that names the key and the study code.
 * getInputParameters and getInputSeries do not return stored maps; they rebuild new ones from the
 * fields on each call. getSourceMinimumPoints asks StudyAlgorithm.FRAMA for the number of points,
 * based on period and deviation.
 */
package com.veldefen.atas.framework.markets.studies.frama;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class FramaSettings extends StudyDataSettings {

	private final int period;
	private final double deviation;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	/**
	 * Routing through the map constructor means values built here pass the same checks as settings
	 * read from maps.
	 */
	public FramaSettings(int period, double deviation, DoubleSeries sourceHigh, DoubleSeries sourceLow, DoubleSeries sourceClose) {
		this(buildInputParameters(period, deviation), buildInputSeries(sourceHigh, sourceLow, sourceClose));
	}

	/**
	 * The int and double are boxed to Integer and Double, which are the types the constructor asks
	 * getParameterValue for.
	 */
	@SuppressWarnings("boxing")
	private static final Map<String, Object> buildInputParameters(int period, double deviation) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(FramaProperty.INPUT_PARAMETER_PERIOD, period);
		result.put(FramaProperty.INPUT_PARAMETER_DEVIATION, deviation);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHigh, DoubleSeries sourceLow, DoubleSeries sourceClose) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(FramaProperty.INPUT_SERIES_HIGHS, sourceHigh);
		result.put(FramaProperty.INPUT_SERIES_LOWS, sourceLow);
		result.put(FramaProperty.INPUT_SERIES_CLOSES, sourceClose);
		return result;
	}

	/**
	 * Builds a new object on every call; it does no caching or reuse.
	 */
	public static final FramaSettings getInstance(Map<String, Object> inputParameters,
					Map<String, DoubleSeries> inputSeries) {
		return new FramaSettings(inputParameters, inputSeries);
	}

	public FramaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(FramaProperty.getInstance(), inputParameters, inputSeries);
		// A null result counts as an absent period; the message names the parameter and the study
		// code.
		final Integer p = FramaProperty.getInstance().getParameterValue(FramaProperty.INPUT_PARAMETER_PERIOD,
						inputParameters, Integer.class);
		if (p == null) throw new IllegalArgumentException("No value for paramer: "
						+ FramaProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
						+ FramaProperty.getInstance().getStudyCode());
		period = p.intValue();
		final Double s = FramaProperty.getInstance().getParameterValue(FramaProperty.INPUT_PARAMETER_DEVIATION,
						inputParameters, Double.class);
		if (s == null) throw new IllegalArgumentException("No value for paramer: "
						+ FramaProperty.INPUT_PARAMETER_DEVIATION + " specified for study: "
						+ FramaProperty.getInstance().getStudyCode());
		deviation = s.doubleValue();
		// The series are read straight from the map by key; a missing key or a null value both end
		// in an IllegalArgumentException.
		sourceHighs = inputSeries.get(FramaProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) throw new IllegalArgumentException("No series: " + FramaProperty.INPUT_SERIES_HIGHS
						+ " specified for study: " + FramaProperty.getInstance().getStudyCode());
		sourceLows = inputSeries.get(FramaProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) throw new IllegalArgumentException("No series: " + FramaProperty.INPUT_SERIES_LOWS
						+ " specified for study: " + FramaProperty.getInstance().getStudyCode());
		sourceCloses = inputSeries.get(FramaProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) throw new IllegalArgumentException("No series: " + FramaProperty.INPUT_SERIES_CLOSES
						+ " specified for study: " + FramaProperty.getInstance().getStudyCode());
	}

	public final double getDeviation() {
		return deviation;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call gets a new HashMap, so a caller that changes it does not change this object's
		// period or deviation.
		return buildInputParameters(period, deviation);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// This map is also rebuilt on each call from the three stored series.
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
		// The result depends only on the two stored parameters, so it stays the same for the
		// lifetime of this settings object.
		return StudyAlgorithm.FRAMA.getSourceMinimumPoints(period, deviation);
	}
}
