/*
 * Holds and checks the inputs of one study: an integer period, a double smoothing factor and the
 * closes series. Both public constructors end in the map-based one, which reads the values by
 * BbpbProperty's keys after passing the raw maps to the base class, and throws
 * IllegalArgumentException if any value is missing. The typed constructor first packs its
 * arguments into such maps. The input getters rebuild fresh maps from the stored fields, and
 * getSourceMinimumPoints asks StudyAlgorithm.BBPB how many closes these values need.
 */
package com.veldefen.atas.framework.markets.studies.bbpb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class BbpbSettings extends StudyDataSettings {
	
	private final int period;

	private final double smoothingFactor;

	private final DoubleSeries sourceCloses;

	@Override
	public int getSourceMinimumPoints() {
		// The answer depends only on the stored period and smoothing factor, so it cannot change
		// during this object's lifetime.
		return StudyAlgorithm.BBPB.getSourceMinimumPoints(period, smoothingFactor);
	}

	public BbpbSettings(int period, double smoothingFactor, DoubleSeries close) {
		// Example: (20, 2.0, closes) becomes {period=20, smoothingFactor=2.0} and {closes=closes},
		// which the map constructor then reads back. The int and double are boxed to Integer and
		// Double, matching the classes requested there.
		this(BbpbSettings.buildInputParameters(period, smoothingFactor), BbpbSettings.buildInputSeries(close));
	}

	public static final BbpbSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> sourceSeries) {
		// Builds a new object on every call; nothing is cached at this level.
		return new BbpbSettings(inputParameters, sourceSeries);
	}

	public BbpbSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> sourceSeries) {
		super(BbpbProperty.getInstance(), inputParameters, sourceSeries);
		Integer period = BbpbProperty.getInstance().getParameterValue(BbpbProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// The check runs before assignment because unboxing a null Integer into the int field
		// would throw NullPointerException instead of this descriptive error.
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + BbpbProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + BbpbProperty.getInstance().getStudyCode());
		}
		this.period = period;
		Double smoothingFactor = BbpbProperty.getInstance().getParameterValue(BbpbProperty.INPUT_PARAMETER_SMOOTHING_FACTOR, inputParameters, Double.class);
		if (smoothingFactor == null) {
			throw new IllegalArgumentException("No value for paramer: " + BbpbProperty.INPUT_PARAMETER_SMOOTHING_FACTOR + " specified for study: " + BbpbProperty.getInstance().getStudyCode());
		}
		this.smoothingFactor = smoothingFactor;
		DoubleSeries close = sourceSeries.get(BbpbProperty.INPUT_SERIES_CLOSES);
		if (close == null) {
			throw new IllegalArgumentException("No series: " + BbpbProperty.INPUT_SERIES_CLOSES + " specified for study: " + BbpbProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = close;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new HashMap, so a caller who edits it does not alter this object's
		// final fields.
		return BbpbSettings.buildInputParameters(this.period, this.smoothingFactor);
	}

	private static final Map<String, Object> buildInputParameters(int period, double smoothingFactor) {
		Map<String, Object> inputParameters = new HashMap();
		inputParameters.put(BbpbProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(BbpbProperty.INPUT_PARAMETER_SMOOTHING_FACTOR, smoothingFactor);
		return inputParameters;
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return BbpbSettings.buildInputSeries(this.sourceCloses);
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries close) {
		Map<String, DoubleSeries> inputSeries = new HashMap();
		inputSeries.put(BbpbProperty.INPUT_SERIES_CLOSES, close);
		return inputSeries;
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final double getSmoothingFactor() {
		return this.smoothingFactor;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}
}
