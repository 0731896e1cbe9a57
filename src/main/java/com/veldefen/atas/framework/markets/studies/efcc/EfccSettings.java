/*
 * Validates and holds the EFCC inputs: alpha, period and the closes series. Both constructors end
 * in the map-based one, which reads the values through EfccProperty and throws
 * IllegalArgumentException when any of them is missing. Getters rebuild fresh maps from the stored
 * fields, and the minimum source length comes from the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.efcc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EfccSettings extends StudyDataSettings {

	private final double alpha;
	
	private final int period;
	
	private final DoubleSeries sourceCloses;
	
	public EfccSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(EfccProperty.getInstance(), inputParameters, inputSeries);
		
		// The lookup asks for a specific type. The convenience constructor's map stores alpha
		// boxed as Double and period as Integer, which matches the requested classes.
		Double dAlpha = EfccProperty.getInstance().getParameterValue(EfccProperty.INPUT_PARAMETER_ALPHA, inputParameters, Double.class);
		if(dAlpha == null){
			throw new IllegalArgumentException("No value for paramer: " + EfccProperty.INPUT_PARAMETER_ALPHA + " specified for study: " + EfccProperty.getInstance().getStudyCode());
		}
			
		alpha = dAlpha.doubleValue();
		
		Integer iPeriod = EfccProperty.getInstance().getParameterValue(EfccProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(iPeriod == null){
			throw new IllegalArgumentException("No value for paramer: " + EfccProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EfccProperty.getInstance().getStudyCode());
		}
				
		period = iPeriod.intValue();
		
		// The closes series is read straight from the map by its name constant.
		sourceCloses = inputSeries.get(EfccProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null){
			throw new IllegalArgumentException("No series: " + EfccProperty.INPUT_SERIES_CLOSES + " specified for study: " + EfccProperty.getInstance().getStudyCode());
		}
	}

	public EfccSettings(double alpha, int period, DoubleSeries sourceCloses) {
		// Packs the values into maps so that validation always runs through one path.
		this(buildInputParameters(alpha, period), buildInputSeries(sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(double alpha, int period){
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(EfccProperty.INPUT_PARAMETER_ALPHA, alpha);
		inputParameters.put(EfccProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(EfccProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}
	
	
	/**
	 * Builds a new settings object on each call; nothing is cached here.
	 */
	public static final EfccSettings getInstance(Map<String, Object>inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new EfccSettings(inputParameters, inputSeries);
	}
	
	public final double getAlpha() {
		return alpha;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new HashMap each call, so callers can change it without affecting this object.
		return buildInputParameters(alpha, period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	
	@Override
	public final int getPeriod() {
		return  period;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The algorithm returns period plus 5, for example 63 closes for the default period 58.
		return StudyAlgorithm.EFCC.getSourceMinimumPoints(alpha, period);
	}
}
