/*
 * Validates and holds the three source series of one WAD study; there are no parameters, so this
 * class never reads the parameter map it passes on. The map constructor checks highs, lows and
 * closes in that order and throws IllegalArgumentException on the first missing one. The typed
 * constructor packs its arguments into maps and delegates there. The getters rebuild fresh maps
 * from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.wad;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class WadSettings
	extends StudyDataSettings
{
	private final DoubleSeries	sourceHighs;
	private final DoubleSeries	sourceLows;
	private final DoubleSeries	sourceCloses;
	
	public WadSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The maps reach the base class before the checks below run.
		super(WadProperty.getInstance(), inputParameters, inputSeries);
		
		/*	Series */
		sourceHighs = inputSeries.get(WadProperty.INPUT_SERIES_HIGHS);
		
		/*	Check for Series Highs */
		if (sourceHighs == null)
		{
			// Highs are checked first, so a map missing several series reports only highs.
			throw new IllegalArgumentException("No series: " + WadProperty.INPUT_SERIES_HIGHS + " specified for study: " + WadProperty.getInstance().getStudyCode());
		}
		
		sourceLows = inputSeries.get(WadProperty.INPUT_SERIES_LOWS);
		
		/*	Check for Series Lows */
		if (sourceLows == null)
		{
			throw new IllegalArgumentException("No series: " + WadProperty.INPUT_SERIES_LOWS + " specified for study: " + WadProperty.getInstance().getStudyCode());
		}
		
		sourceCloses = inputSeries.get(WadProperty.INPUT_SERIES_CLOSES);
		
		/*	Check for Series Closes */
		if (sourceCloses == null)
		{
			throw new IllegalArgumentException("No series: " + WadProperty.INPUT_SERIES_CLOSES + " specified for study: " + WadProperty.getInstance().getStudyCode());
		}
	}
	
	/**	The Constructor */
	public WadSettings(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses)
	{
		// An empty parameter map is enough since the study takes no parameters; null series fail
		// in the map constructor.
		this(buildInputParameters(), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters()
	{
		/*	Map */
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		/*	return */
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes)
	{
		/*	Map */
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		/*	Highs*/
		inputSeries.put(WadProperty.INPUT_SERIES_HIGHS, highs);
		
		/*	Lows */
		inputSeries.put(WadProperty.INPUT_SERIES_LOWS, lows);
		
		/*	Closes */
		inputSeries.put(WadProperty.INPUT_SERIES_CLOSES, closes);
		
		/*	return */
		return inputSeries;
	}
	
	/**
	 * Builds a new object on every call; no caching happens at this level.
	 */
	public static final WadSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		return new WadSettings(inputParameters, inputSeries); 
	}
	
	@Override
	public Map<String, Object> getInputParameters()
	{
		// Returns a new empty map on each call.
		return buildInputParameters();
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		// A new map is built per call, so changes by the caller do not reach the stored series.
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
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
	 * WadAlgo returns 1 here, independent of any setting.
	 */
	@Override
	public int getSourceMinimumPoints()
	{
		/*	Return */
		return StudyAlgorithm.WAD.getSourceMinimumPoints();
	}
}
