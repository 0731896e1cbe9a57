package com.veldefen.atas.framework.markets.studies.ema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Settings for an EMA study. Period and closes series are read from the generic maps once and
 * cached in final fields.
 */
public class EmaSettings 
	extends StudyDataSettings
{
	// Cached common used values
	private final int period;
	
	private final DoubleSeries sourceCloses;
	
	public EmaSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
	{
		super(EmaProperty.getInstance(), inputParameters, inputSeries);
		
		// Parameters
		final Integer pPeriod = EmaProperty.getInstance().getParameterValue(EmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A missing period fails construction instead of falling back to a default.
		if (pPeriod == null)
			throw new IllegalArgumentException("No value for paramer: " + EmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EmaProperty.getInstance().getStudyCode());
		
		this.period = pPeriod.intValue();
		
		// Series
		sourceCloses = inputSeries.get(EmaProperty.INPUT_SERIES_CLOSES);
		// A missing closes series also fails construction, naming the series and study code.
		if (sourceCloses == null)
			throw new IllegalArgumentException("No series: " + EmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + EmaProperty.getInstance().getStudyCode());
	}	
	
	/**
	 * Convenient constructor for frequently used scenario(Single required series input, parameter)
	 * 
	 * @param period Period of EMA calculation
	 * @param closes Closes series - input series for EMA calculation
	 */
	public EmaSettings(int period, DoubleSeries closes)
	{
		// Builds the same maps the map constructor reads, so both constructors go through the same
		// checks.
		this(buildInputParameters(period), buildInputSeries(closes));
	}
	
	private static final Map<String, Object> buildInputParameters(int period)
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(EmaProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes)
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(EmaProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	public static final EmaSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
	{
		return new EmaSettings(inputParameters, inputSeries);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public final Map<String, Object> getInputParameters()
	{
		// Returns a freshly built map on each call. Changing it does not alter these settings.
		return buildInputParameters(period);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceCloses);
	}   
	
	/**
	 * Gets period of calculation.
	 * This parameter is used by most of studies.
	 * 
	 * @return Period of calculation
	 * @category Common
	 */
	@Override
	public final int getPeriod()
	{
		return period;
	}
	
	/**
	 * Closes - input series of EMA calculation
	 * 
	 * @return Closes - input series of EMA calculation
	 * @category Series
	 */
    public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}
    
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public int getSourceMinimumPoints() 
	{
		// Delegates to the EMA algorithm, which needs period source points.
		return StudyAlgorithm.EMA.getSourceMinimumPoints(period);
	}
}
