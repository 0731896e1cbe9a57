/*
 * Holds and validates the period and the three source series for a Williams %R study. The map
 * constructor, which the positional one calls, hands the maps to the base settings. It then reads
 * the period as an Integer and then each series, throwing IllegalArgumentException on the first
 * one missing. The getters rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.williamsr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("boxing")
public class WilliamsRSettings extends StudyDataSettings
{

	/**
	 * Window length, used both by the algorithm and for the minimum number of source points.
	 */
	private final int period;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	public WilliamsRSettings( final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries )
	{
		super( WilliamsRProperty.getInstance(), inputParameters, inputSeries );

		// Read through the property's parameter lookup as an Integer. Only a null result is
		// rejected here; this class does no range check.
		final Integer period = WilliamsRProperty.getInstance().getParameterValue( WilliamsRProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class );
		if( period == null )
		{
			throw new IllegalArgumentException( "No value for paramer: " + WilliamsRProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + WilliamsRProperty.getInstance().getStudyCode() );
		}

		// Unboxed after the null check, so this cannot throw NullPointerException.
		this.period = period;

		// Series are checked after the period, in the order closes, highs, lows. A key present but
		// mapped to null is treated as missing, which is what happens when null is passed to the
		// positional constructor.
		this.sourceCloses = inputSeries.get( WilliamsRProperty.INPUT_SERIES_CLOSES );
		if( this.sourceCloses == null )
		{
			throw new IllegalArgumentException( "No series: " + WilliamsRProperty.INPUT_SERIES_CLOSES + " specified for study: " + WilliamsRProperty.getInstance().getStudyCode() );
		}

		this.sourceHighs = inputSeries.get( WilliamsRProperty.INPUT_SERIES_HIGHS );
		if( this.sourceHighs == null )
		{
			throw new IllegalArgumentException( "No series: " + WilliamsRProperty.INPUT_SERIES_HIGHS + " specified for study: " + WilliamsRProperty.getInstance().getStudyCode() );
		}

		this.sourceLows = inputSeries.get( WilliamsRProperty.INPUT_SERIES_LOWS );
		if( this.sourceLows == null )
		{
			throw new IllegalArgumentException( "No series: " + WilliamsRProperty.INPUT_SERIES_LOWS + " specified for study: " + WilliamsRProperty.getInstance().getStudyCode() );
		}
	}

	public WilliamsRSettings( final int period, final DoubleSeries sourceCloses,
			final DoubleSeries sourceHighs, final DoubleSeries sourceLows )
	{
		this( WilliamsRSettings.buildInputParameters( period ), WilliamsRSettings.buildInputSeries( sourceCloses, sourceHighs, sourceLows ) );
	}

	private final static Map<String, Object> buildInputParameters(
			final int period )
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		// The int is autoboxed to Integer, matching the Integer.class lookup in the map
		// constructor.
		inputParameters.put( WilliamsRProperty.INPUT_PARAMETER_PERIOD, period );

		return inputParameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries closes, final DoubleSeries highs,
			final DoubleSeries lows )
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries.put( WilliamsRProperty.INPUT_SERIES_CLOSES, closes );
		inputSeries.put( WilliamsRProperty.INPUT_SERIES_HIGHS, highs );
		inputSeries.put( WilliamsRProperty.INPUT_SERIES_LOWS, lows );

		return inputSeries;
	}

	public final static WilliamsRSettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries )
	{
		return new WilliamsRSettings( inputParameters, inputSeries );
	}

	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A new map on each call, rebuilt from the stored period rather than the map given at
		// construction.
		return WilliamsRSettings.buildInputParameters( this.period );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		// Also a new map per call, so changes by the caller do not reach these settings.
		return WilliamsRSettings.buildInputSeries( this.sourceCloses, this.sourceHighs, this.sourceLows );
	}

	@Override
	public final int getPeriod()
	{
		return this.period;
	}

	public final DoubleSeries getSourceCloses()
	{
		return this.sourceCloses;
	}

	public final DoubleSeries getSourceHighs()
	{
		return this.sourceHighs;
	}

	public final DoubleSeries getSourceLows()
	{
		return this.sourceLows;
	}

	@Override
	public int getSourceMinimumPoints()
	{
		// The minimum comes from the shared algorithm for this period rather than being stored
		// here.
		return StudyAlgorithm.WILLIAMSR.getSourceMinimumPoints( this.period );
	}

}
