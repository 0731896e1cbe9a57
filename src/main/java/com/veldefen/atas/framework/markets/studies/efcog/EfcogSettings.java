/*
 * Validates and holds the EFCOG inputs: period and the closes series. Both constructors end in the
 * map-based one, which reads the period through EfcogProperty and the series by name, throwing
 * IllegalArgumentException if either is absent. Getters rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.efcog;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EfcogSettings extends StudyDataSettings {

	private final int period;
	
	private final DoubleSeries sourceCloses;
	
	public EfcogSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(EfcogProperty.getInstance(), inputParameters, inputSeries);
		
		// The convenience constructor boxes period as Integer, which matches the requested type.
		Integer iPeriod = EfcogProperty.getInstance().getParameterValue(EfcogProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if(iPeriod == null){
			throw new IllegalArgumentException("No value for paramer: " + EfcogProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EfcogProperty.getInstance().getStudyCode());
		}
				
		period = iPeriod.intValue();
		
		sourceCloses = inputSeries.get(EfcogProperty.INPUT_SERIES_CLOSES);
		if(sourceCloses == null){
			throw new IllegalArgumentException("No series: " + EfcogProperty.INPUT_SERIES_CLOSES + " specified for study: " + EfcogProperty.getInstance().getStudyCode());
		}
	}

	public EfcogSettings(int period, DoubleSeries sourceCloses) {
		// Routing through the maps keeps a single validation path.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(int period){
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(EfcogProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(EfcogProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}
	
	
	/**
	 * Returns a new object on each call; nothing is cached here.
	 */
	public static final EfcogSettings getInstance(Map<String, Object>inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new EfcogSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new HashMap each call, so changes to it do not reach this object.
		return buildInputParameters(period);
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
		// The algorithm returns period plus 4, for example 11 closes for the default period 7.
		return StudyAlgorithm.EFCOG.getSourceMinimumPoints(period);
	}

}
