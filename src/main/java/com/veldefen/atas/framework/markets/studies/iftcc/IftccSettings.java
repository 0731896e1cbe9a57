/*
 * Holds the inputs for the normalised CC study: alpha, period and the closes series. The map
 * constructor reads each value through IftccProperty and throws IllegalArgumentException when any
 * is missing. The typed constructor packs its arguments into new maps and delegates, so both paths
 * share one set of checks. getInputParameters and getInputSeries rebuild maps from the fields
 * using the same keys the constructor reads. The minimum source length is delegated to the study
 * algorithm.
 */
package com.veldefen.atas.framework.markets.studies.iftcc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class IftccSettings extends StudyDataSettings {

	/**
	 * the "alpha" parameter.
	 */
	private final double alpha;
	/**
	 * the "period" parameter.
	 */
	private final int period;
	/**
	 * The closing prices
	 */
	private final DoubleSeries sourceCloses;

	public IftccSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(IftccProperty.getInstance(), inputParameters, inputSeries);

		//Alpha

		Double alpha = IftccProperty.getInstance().getParameterValue(IftccProperty.INPUT_PARAMETER_ALPHA, inputParameters, Double.class);
		// The boxed value is checked before it is assigned to the primitive field, where unboxing
		// a null would throw NullPointerException instead of this clearer message.
		if(alpha == null){
			throw new IllegalArgumentException("No value for paramer: " +  IftccProperty.INPUT_PARAMETER_ALPHA + " specified for study: " + IftccProperty.getInstance().getStudyCode());
		}
		this.alpha = alpha;
		//Period

		Integer period = IftccProperty.getInstance().getParameterValue(IftccProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(period == null){
			throw new IllegalArgumentException("No value for paramer: " +  IftccProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + IftccProperty.getInstance().getStudyCode());
		}
		this.period = period;

		/*
		 * The closes to build on, not necessarily the same as underlying chart closes
		 */
		this.sourceCloses = inputSeries.get(IftccProperty.INPUT_SERIES_CLOSES);
		// The key must be exactly "closes"; a map without it, or one mapping it to null, is
		// rejected here.
		if(sourceCloses == null){
			throw new IllegalArgumentException("No series: " + IftccProperty.INPUT_SERIES_CLOSES  + " specified for study: " + IftccProperty.getInstance().getStudyCode());
		}

	}

	/**
	 * For example, new IftccSettings(0.07, 7, closes) builds {"alpha"=0.07, "period"=7} and
	 * {"closes"=closes}, then goes through the same checks as the map constructor.
	 */
	public IftccSettings(double alpha, int period, DoubleSeries closes) {
		this(buildInputParameters(alpha, period), buildInputSeries(closes));
	}

	private static final Map<String, Object> buildInputParameters(double alpha, int period) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The boxed types match the Double.class and Integer.class the main constructor requests
		// for these keys.
		parameters.put(IftccProperty.INPUT_PARAMETER_ALPHA, Double.valueOf(alpha));
		parameters.put(IftccProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));

		return parameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
		Map<String, DoubleSeries> parameters = new HashMap<String, DoubleSeries>();
		parameters.put(IftccProperty.INPUT_SERIES_CLOSES, closes);
		return parameters;
	}

	public static final IftccSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new IftccSettings(inputParameters, inputSeries);
	}

	
	/**
	 * @return the alpha
	 */
	public final double getAlpha() {
		return alpha;
	}

	/**
	 * @return the inputParameters
	 */
	public final Map<String, Object> getInputParameters() {
		// A new map is built on every call, so editing the returned map never changes this
		// settings object.
		return buildInputParameters(alpha, period);
	}
	/**
	 * @return the inputSeries
	 */
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	/**
	 * @return the period
	 */
	public final int getPeriod() {
		return period;
	}

	/**
	 * @return the sourceCloses
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	/**
	 * @return the minimum points required to calculate the normalised CC indicator.
	 */
	@Override
	public int getSourceMinimumPoints() {
		// The alpha and period are passed on, although the algorithm's shown implementation
		// returns 4 regardless of them.
		return StudyAlgorithm.IFTCC.getSourceMinimumPoints(alpha, period);
	}
}
