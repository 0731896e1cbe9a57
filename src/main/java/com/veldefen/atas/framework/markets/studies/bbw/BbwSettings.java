/*
 * Keeps and checks the inputs for one study: an integer period, a double smoothing factor and a
 * closes series. Each public constructor ends in the map-based one, which hands the raw maps to
 * the base class, then reads the values by BbwProperty's keys and throws IllegalArgumentException
 * if any value is absent. The typed constructor only packs its arguments into those maps first.
 * The input getters rebuild new maps from the fields, and getSourceMinimumPoints asks
 * StudyAlgorithm.BBW how many closes the stored values need.
 */
package com.veldefen.atas.framework.markets.studies.bbw;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class BbwSettings extends StudyDataSettings {
	
	private final int period;

	private final double smoothingFactor;

	private final DoubleSeries sourceCloses;

	@Override
	public int getSourceMinimumPoints() {
		// Uses only the final period and smoothing factor, so the result stays the same for the
		// life of this object.
		return StudyAlgorithm.BBW.getSourceMinimumPoints(period, smoothingFactor);
	}

	public BbwSettings(int period, double smoothingFactor, DoubleSeries close) {
		// Example: (20, 2.0, closes) turns into {period=20, smoothingFactor=2.0} and
		// {closes=closes}, and the map constructor reads these back. Boxing makes the values an
		// Integer and a Double, the classes it asks for.
		this(BbwSettings.buildInputParameters(period, smoothingFactor), BbwSettings.buildInputSeries(close));
	}

	public static final BbwSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> sourceSeries) {
		// Creates a fresh object on each call; no cache is involved here.
		return new BbwSettings(inputParameters, sourceSeries);
	}

	public BbwSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> sourceSeries) {
		super(BbwProperty.getInstance(), inputParameters, sourceSeries);
		Integer period = BbwProperty.getInstance().getParameterValue(BbwProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// The null check comes first because assigning a null Integer to the int field would throw
		// NullPointerException on unboxing instead of this message.
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + BbwProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + BbwProperty.getInstance().getStudyCode());
		}
		this.period = period;
		Double smoothingFactor = BbwProperty.getInstance().getParameterValue(BbwProperty.INPUT_PARAMETER_SMOOTHING_FACTOR, inputParameters, Double.class);
		if (smoothingFactor == null) {
			throw new IllegalArgumentException("No value for paramer: " + BbwProperty.INPUT_PARAMETER_SMOOTHING_FACTOR + " specified for study: " + BbwProperty.getInstance().getStudyCode());
		}
		this.smoothingFactor = smoothingFactor;
		DoubleSeries close = sourceSeries.get(BbwProperty.INPUT_SERIES_CLOSES);
		if (close == null) {
			throw new IllegalArgumentException("No series: " + BbwProperty.INPUT_SERIES_CLOSES + " specified for study: " + BbwProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = close;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new HashMap on every call, so edits by the caller leave the final fields
		// untouched.
		return BbwSettings.buildInputParameters(this.period, this.smoothingFactor);
	}

	private static final Map<String, Object> buildInputParameters(int period, double smoothingFactor) {
		Map<String, Object> inputParameters = new HashMap();
		inputParameters.put(BbwProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(BbwProperty.INPUT_PARAMETER_SMOOTHING_FACTOR, smoothingFactor);
		return inputParameters;
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return BbwSettings.buildInputSeries(this.sourceCloses);
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries close) {
		Map<String, DoubleSeries> inputSeries = new HashMap();
		inputSeries.put(BbwProperty.INPUT_SERIES_CLOSES, close);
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
