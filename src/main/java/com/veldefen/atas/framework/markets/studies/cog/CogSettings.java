package com.veldefen.atas.framework.markets.studies.cog;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Center of Gravity settings
 */
public class CogSettings extends StudyDataSettings {
	
	/**
     * Period of operation
     */
	private final int period;
	
	/**
     * Series data
     */
	private final DoubleSeries sourceCloses;
	
	/**
     * Creating instance
     * 
     * @param inputParameters
     * @param inputSeries
     */
	public CogSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The superclass receives the raw maps before period and sourceCloses are read and checked
		// below.
		super(CogProperty.getInstance(), inputParameters, inputSeries);
		
		// get input parameters
		Integer val = CogProperty.getInstance().getParameterValue(CogProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// When getParameterValue returns null, construction stops with IllegalArgumentException,
		// so a constructed settings object always has a period.
		if(val != null) {
			period = val.intValue();
		} else {
			throw new IllegalArgumentException("No value for paramer: " + CogProperty.INPUT_PARAMETER_PERIOD +
					" specified for study: " + CogProperty.getInstance().getStudyCode());
		}
		
		// get input series
		sourceCloses = inputSeries.get(CogProperty.INPUT_SERIES_CLOSES);	
	    // A missing closes series also aborts construction, so getSourceCloses never returns null.
	    if (sourceCloses == null) {
	    	throw new IllegalArgumentException("No series: " + CogProperty.INPUT_SERIES_CLOSES +
	    			" specified for study: " + CogProperty.getInstance().getStudyCode());
	    }
	  }
	
	/**
     * Creating instance
     * 
     * @param period
     * @param sourceCloses
     */
	public CogSettings(final int period, final DoubleSeries sourceCloses) {
		// This convenience constructor goes through the map constructor so both paths are
		// validated the same way.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on every call from the stored fields, so changing the returned map
		// has no effect on this settings object.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	
	/**
     * Get parameter values
     * 
     * @param period
     * 
     * @return Map<String, Object>
     */
	private static final Map<String, Object> buildInputParameters(final int period) {
		Map<String, Object> inputParameters = new HashMap<String, Object>();
		// period is autoboxed to Integer, matching the Integer.class lookup in the constructor.
		inputParameters.put(CogProperty.INPUT_PARAMETER_PERIOD, period);		
		return inputParameters;
	}
	
	/**
     * Get series
     * 
     * @param sourceCloses
     * 
     * @return Map<String, DoubleSeries>
     */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(CogProperty.INPUT_SERIES_CLOSES, sourceCloses);
		
		return inputSeries;
	}
	
	/**
     * Get instance of Cog settings from parameters and series
     * 
     * @param inputParameters
     * @param inputSeries
     * 
     * @return CogSettings
     */
	public static final CogSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// Always creates a new instance; nothing is cached at this level.
		return new CogSettings(inputParameters, inputSeries);
	}
	
	/**
     * Get input series
     * 
     * @return DoubleSeries
     */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	/**
     * Get input period
     * 
     * @return int
     */
	@Override
	public final int getPeriod() {
		return period;
	}
	
	/**
     * Get minimum source points
     * 
     * @return int
     */
	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the COG algorithm, where the minimum equals the period: a period of 10
		// needs 10 closes.
		return StudyAlgorithm.COG.getSourceMinimumPoints(period);
	}
	
}
