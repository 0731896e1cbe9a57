/*
 * Validates and holds the inputs of one VR study: the period read from the parameter map and the
 * highs, lows and closes read from the series map. The map constructor does the checks and throws
 * IllegalArgumentException on the first missing value. The typed constructor only packs its
 * arguments into maps and delegates, so both paths are checked alike. The getters hand back new
 * maps built from the fields, and the minimum point count comes from the algorithm for the stored
 * period.
 */
package com.veldefen.atas.framework.markets.studies.vr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class VrSettings
	extends StudyDataSettings
{
	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	
	/**	The Constructor */
	public VrSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The raw maps go to the base class before any check below runs.
		super(VrProperty.getInstance(), inputParameters, inputSeries);
		
		/*	Parameters */
		final Integer _period = VrProperty.getInstance().getParameterValue(VrProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		
		/*	Check for Parameter period */
		if (_period == null)
		{
			// Reached when the period lookup yields null.
			throw new IllegalArgumentException("No value for paramer: " + VrProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + VrProperty.getInstance().getStudyCode());
		}
		
		/*	Set period */
		period = _period;
		
		/*	Series */
		sourceHighs = inputSeries.get(VrProperty.INPUT_SERIES_HIGHS);
		
		/*	Check for Series Highs */
		if (sourceHighs == null)
		{
			// Series are checked in the order highs, lows, closes, so only the first missing one
			// is reported.
			throw new IllegalArgumentException("No series: " + VrProperty.INPUT_SERIES_HIGHS + " specified for study: " + VrProperty.getInstance().getStudyCode());
		}
		
		sourceLows = inputSeries.get(VrProperty.INPUT_SERIES_LOWS);
		
		/*	Check for Series Lows */
		if (sourceLows == null)
		{
			throw new IllegalArgumentException("No series: " + VrProperty.INPUT_SERIES_LOWS + " specified for study: " + VrProperty.getInstance().getStudyCode());
		}
		
		sourceCloses = inputSeries.get(VrProperty.INPUT_SERIES_CLOSES);
		
		/*	Check for Series Closes */
		if (sourceCloses == null)
		{
			throw new IllegalArgumentException("No series: " + VrProperty.INPUT_SERIES_CLOSES + " specified for study: " + VrProperty.getInstance().getStudyCode());
		}
	}
	
	/**	Constructor */
	public VrSettings(final int period, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes)
	{
		// Null series passed here reach the map constructor and fail its checks there.
		this(buildInputParameters(period), buildInputSeries(highs, lows, closes));
	}
	
	/**	Helper */
	private static final Map<String, Object> buildInputParameters(final int period)
	{
		/*	Map */
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		// The int is boxed to Integer, the type the map constructor reads back.
		inputParameters.put(VrProperty.INPUT_PARAMETER_PERIOD, period);
		
		/*	return */
		return inputParameters;
	}
	
	/**	Helper */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes)
	{
		/*	Map */
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		/*	Highs*/
		inputSeries.put(VrProperty.INPUT_SERIES_HIGHS, highs);
		
		/*	Lows */
		inputSeries.put(VrProperty.INPUT_SERIES_LOWS, lows);
		
		/*	Closes */
		inputSeries.put(VrProperty.INPUT_SERIES_CLOSES, closes);
		
		/*	return */
		return inputSeries;
	}
	
	public static final VrSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		return new VrSettings(inputParameters, inputSeries); 
	}
	
	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A fresh map is built on each call, so a caller changing it does not alter this object.
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}
	
	@Override
	public final int getPeriod()
	{
		return period;
	}
	
	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}
	
	public final DoubleSeries getSourceHighs()
	{
		return sourceHighs;
	}
	
	public final DoubleSeries getSourceLows()
	{
		return sourceLows;
	}
	
	/**
	 * With VrAlgo's period + 1, a period of 10 needs 11 source points.
	 */
	@Override
	public int getSourceMinimumPoints()
	{
		/*	Return */
		return StudyAlgorithm.VR.getSourceMinimumPoints(period);
	}
}
