package com.veldefen.atas.framework.markets.studies.eom;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Settings for an EOM study. Period, boxRatio and the three input series are read from generic
 * maps once and kept in final fields.
 */
public class EomSettings 
	extends StudyDataSettings
{
	// Cached common used values
	private final int period;
	private final int boxRatio;
	
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceVolumes;
	
	public EomSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
	{
		super(EomProperty.getInstance(), inputParameters, inputSeries);
		
		// Parameters
		final Integer pPeriod = EomProperty.getInstance().getParameterValue(EomProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A missing period fails construction with the parameter name and study code.
		if (pPeriod == null)
			throw new IllegalArgumentException("No value for paramer: " + EomProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EomProperty.getInstance().getStudyCode());
		
		this.period = pPeriod.intValue();
		
		final Integer pBoxRatio = EomProperty.getInstance().getParameterValue(EomProperty.INPUT_PARAMETER_BOX_RATIO, inputParameters, Integer.class);
		// A missing boxRatio fails construction in the same way as period.
		if (pBoxRatio == null)
			throw new IllegalArgumentException("No value for paramer: " + EomProperty.INPUT_PARAMETER_BOX_RATIO + " specified for study: " + EomProperty.getInstance().getStudyCode());
		
		this.boxRatio = pBoxRatio.intValue();
		
		// Series
		sourceHighs = inputSeries.get(EomProperty.INPUT_SERIES_HIGHS);
		// Each input series is required. The first one missing is reported by name.
		if (sourceHighs == null)
			throw new IllegalArgumentException("No series: " + EomProperty.INPUT_SERIES_HIGHS + " specified for study: " + EomProperty.getInstance().getStudyCode());
		
		sourceLows = inputSeries.get(EomProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null)
			throw new IllegalArgumentException("No series: " + EomProperty.INPUT_SERIES_LOWS + " specified for study: " + EomProperty.getInstance().getStudyCode());
		
		sourceVolumes = inputSeries.get(EomProperty.INPUT_SERIES_VOLUMES);
		if (sourceVolumes == null)
			throw new IllegalArgumentException("No series: " + EomProperty.INPUT_SERIES_VOLUMES + " specified for study: " + EomProperty.getInstance().getStudyCode());
	}	
	
	/**
	 * Convenient constructor for frequently used scenario
	 * 
	 * @param period Period of EOM calculation
	 * @param boxRatio Box ratio of EOM calculation
	 * @param highs Highs series - input series for EOM calculation
	 * @param lows Lows series - input series for EOM calculation
	 * @param volumes Volumes series - input series for EOM calculation
	 */
	public EomSettings(int period, int boxRatio, DoubleSeries highs, DoubleSeries lows, DoubleSeries volumes)
	{
		// Builds the same maps the map constructor reads, so both constructors share its checks.
		this(buildInputParameters(period, boxRatio), buildInputSeries(highs, lows, volumes));
	}
	
	private static final Map<String, Object> buildInputParameters(int period, int boxRatio)
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// The int values are autoboxed to Integer, which the map constructor reads back as
		// Integer.class.
		inputParameters.put(EomProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(EomProperty.INPUT_PARAMETER_BOX_RATIO, boxRatio);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes)
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(EomProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(EomProperty.INPUT_SERIES_LOWS, lows);
		inputSeries.put(EomProperty.INPUT_SERIES_VOLUMES, volumes);
		return inputSeries;
	}
	
	public static final EomSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
	{
		return new EomSettings(inputParameters, inputSeries);
	}
	
	/**
	 * The amount to divide the sourceVolumes values by when calculating the volume per price value; when the number used is very large, the result sourceVolumes per price can be very small and difficult to interpret.
	 * 
	 * @return Gets the box ratio used when find boxValue
	 * @category Parameters
	 */
	public final int getBoxRatio()
	{
		return boxRatio;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public final Map<String, Object> getInputParameters()
	{
		// Returns a freshly built map on each call, so callers cannot change these settings
		// through it.
		return buildInputParameters(period, boxRatio);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		// Rebuilt from the cached fields, so the keys always match the EomProperty series names.
		return buildInputSeries(sourceHighs, sourceLows, sourceVolumes);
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
	 * Highs - querySeries of EOM calculation
	 * 
	 * @return Highs - querySeries of EOM calculation
	 * @category Series
	 */
    public final DoubleSeries getSourceHighs()
	{
		return sourceHighs;
	}
    
    /**
	 * Lows - querySeries of EOM calculation
	 * 
	 * @return Lows - querySeries of EOM calculation
	 * @category Series
	 */
    public final DoubleSeries getSourceLows()
	{
		return sourceLows;
	}
    
	/**
	 * {@inheritDoc}
	 * 
	 * @category OVERRIDE
	 */
	@Override
	public int getSourceMinimumPoints() 
	{
		// Delegates to the EOM algorithm, which asks for period + 1 points. For example, period 10
		// needs 11.
		return StudyAlgorithm.EOM.getSourceMinimumPoints(period, boxRatio);
	}
    
    /**
	 * Volumes - querySeries of EOM calculation
	 * 
	 * @return Volumes - querySeries of EOM calculation
	 * @category Series
	 */
    public final DoubleSeries getSourceVolumes()
	{
		return sourceVolumes;
	}
}
