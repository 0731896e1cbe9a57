package com.veldefen.atas.framework.markets.studies.iftcci;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Immutable parameters and three input series for one Iftcci. They are also the key Iftcci's
 * INSTANCES_CACHE gets and removes by.
 */
public class IftcciSettings extends StudyDataSettings {

	/**
	 * the "period" parameter.
	 */
	private final int period;
	/**
	 * the "smoothPeriod" parameter.
	 */
	private final int smoothPeriod;
	/**
	 * The highs to build on, not necessarily the same as underlying chart highs
	 */
	private final DoubleSeries sourceHighs;
	/**
	 * The lows to build on, not necessarily the same as underlying chart lows
	 */
	private final DoubleSeries sourceLows;

	/**
	 * The closing prices
	 */
	private final DoubleSeries sourceCloses;

	public IftcciSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		// The superclass receives the raw maps first, as Java requires. Each value is then read
		// and checked here.
		super(IftcciProperty.getInstance(), inputParameters, inputSeries);

		//period
		Integer period = IftcciProperty.getInstance().getParameterValue(IftcciProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// Checked before unboxing into the int field, so a missing value fails with this message
		// instead of a NullPointerException.
		if(period == null){
			throw new IllegalArgumentException("No value for paramer: " +  IftcciProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + IftcciProperty.getInstance().getStudyCode());
		}
		this.period = period;
		//smoothPeriod

		Integer smoothPeriod = IftcciProperty.getInstance().getParameterValue(IftcciProperty.INPUT_PARAMETER_SMOOTH_PERIOD, inputParameters, Integer.class);
		if(smoothPeriod == null){
			throw new IllegalArgumentException("No value for paramer: " +  IftcciProperty.INPUT_PARAMETER_SMOOTH_PERIOD + " specified for study: " + IftcciProperty.getInstance().getStudyCode());
		}
		this.smoothPeriod = smoothPeriod;

		/*
		 * The highs to build on, not necessarily the same as underlying chart highs
		 */
		this.sourceHighs = inputSeries.get(IftcciProperty.INPUT_SERIES_HIGHS);
		// Each series is checked separately, so the message names the one that is missing. None of
		// them gets a default.
		if(sourceHighs == null){
			throw new IllegalArgumentException("No series: " + IftcciProperty.INPUT_SERIES_HIGHS  + " specified for study: " + IftcciProperty.getInstance().getStudyCode());
		}
		/*
		 * The lows to build on, not necessarily the same as underlying chart lows
		 */
		this.sourceLows = inputSeries.get(IftcciProperty.INPUT_SERIES_LOWS);
		if(sourceLows == null){
			throw new IllegalArgumentException("No series: " + IftcciProperty.INPUT_SERIES_LOWS  + " specified for study: " + IftcciProperty.getInstance().getStudyCode());
		}

		/*
		 * The closes to build on, not necessarily the same as underlying chart closes
		 */
		this.sourceCloses = inputSeries.get(IftcciProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null){
			throw new IllegalArgumentException("No series: " + IftcciProperty.INPUT_SERIES_CLOSES  + " specified for study: " + IftcciProperty.getInstance().getStudyCode());
		}

	}

	public IftcciSettings(int period, int smoothPeriod, DoubleSeries highs, DoubleSeries lows, DoubleSeries closes) {
		// Routes through the map-based constructor, so both paths share the same validation.
		this(buildInputParameters(period, smoothPeriod), buildInputSeries(highs, lows, closes));
	}

	/**
	 * The keys must match the IftcciProperty constants, because the map-based constructor reads
	 * the values by them.
	 */
	private static final Map<String, Object> buildInputParameters(int period, int smoothPeriod) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(IftcciProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		parameters.put(IftcciProperty.INPUT_PARAMETER_SMOOTH_PERIOD, Integer.valueOf(smoothPeriod));
		return parameters;
	}

	/**
	 * The argument order is highs, lows, closes. This differs from the closes, highs, lows order
	 * that the algorithm takes.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes) {
		Map<String, DoubleSeries> parameters = new HashMap<String, DoubleSeries>();
		parameters.put(IftcciProperty.INPUT_SERIES_HIGHS, highs);
		parameters.put(IftcciProperty.INPUT_SERIES_LOWS, lows);
		parameters.put(IftcciProperty.INPUT_SERIES_CLOSES, closes);
		return parameters;
	}

	public static final IftcciSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new IftcciSettings(inputParameters, inputSeries);
	}

	/**
	 * @return the inputParameters
	 */
	public final Map<String, Object> getInputParameters() {
		// Builds a new map on each call, so changes to it never reach these settings.
		return buildInputParameters(period, smoothPeriod);
	}

	/**
	 * @return the inputSeries
	 */
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}
	/**
	 * @return the period
	 */
	public final int getPeriod() {
		return period;
	}

	/**
	 * @return the smoothPeriod
	 */
	public final int getSmoothPeriod() {
		return smoothPeriod;
	}

	/**
	 * @return the sourceCloses
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	/**
	 * @return the sourceHighs
	 */
	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	/**
	 * @return the sourceLows
	 */
	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}
	/**
	 * @return the minimum points required to calculate the normalised CCI.
	 */
	@Override
	public int getSourceMinimumPoints() {
		// Equals period. smoothPeriod does not raise the minimum.
		return StudyAlgorithm.IFTCCI.getSourceMinimumPoints(period, smoothPeriod);
	}
}
