/*
 * Holds the three periods and the high and low source series for one mass-index computation and
 * checks that each is present. The map constructor reads singlePeriod, doublePeriod and massPeriod
 * through MiProperty, then highs and lows, throwing IllegalArgumentException at the first missing
 * one. The typed constructor builds the maps and delegates, so both constructors share those
 * checks. The getters feed Mi, and getInputParameters and getInputSeries rebuild new maps from the
 * fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.mi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MiSettings extends StudyDataSettings {

	/**
	 * The keys match the MiProperty constants that the map constructor reads back, and the ints
	 * are boxed to Integer.
	 */
	private static final Map<String, Object> buildInputParameters( final int singlePeriod, final int doublePeriod, final int massPeriod ) {

		final Map<String, Object> params = new HashMap<>();
		
		params.put( MiProperty.INPUT_PARAMETER_SINGLE_PERIOD, singlePeriod );
		params.put( MiProperty.INPUT_PARAMETER_DOUBLE_PERIOD, doublePeriod );
		params.put( MiProperty.INPUT_PARAMETER_MASS_PERIOD, massPeriod );
 
		return params;
	}

	private static final Map<String, DoubleSeries> buildInputSeries( final DoubleSeries highs, final DoubleSeries lows ) {

		final Map<String, DoubleSeries> series = new HashMap<>();

		series.put( MiProperty.INPUT_SERIES_HIGHS, highs );
		series.put( MiProperty.INPUT_SERIES_LOWS, lows );

		return series;
	}

	/**
	 * Returns a new object on each call.
	 */
	public static final MiSettings getInstance(	final Map<String, Object> parameters,
													final Map<String, DoubleSeries> series ) {

		return new MiSettings( parameters, series );
	}

	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	private final int singlePeriod;
	private final int doublePeriod;
	private final int massPeriod;
	
	public MiSettings( final Map<String, Object> parameters, final Map<String, DoubleSeries> series ) {

		super( MiProperty.getInstance(), parameters, series );
		
		// One local is reused for all three periods. Each value is checked for null before it is
		// unboxed into its field, so a missing value gives IllegalArgumentException rather than
		// NullPointerException.
		Integer value = MiProperty.getInstance().getParameterValue(  MiProperty.INPUT_PARAMETER_SINGLE_PERIOD, parameters, Integer.class );
		
		if( value == null )throw new IllegalArgumentException( "No value for paramer: "+MiProperty.INPUT_PARAMETER_SINGLE_PERIOD+" specified for study: "+MiProperty.getInstance().getStudyCode() );
		
		this.singlePeriod = value;
		
		value = MiProperty.getInstance().getParameterValue(  MiProperty.INPUT_PARAMETER_DOUBLE_PERIOD, parameters, Integer.class );
		
		if( value == null )throw new IllegalArgumentException( "No value for paramer: "+MiProperty.INPUT_PARAMETER_DOUBLE_PERIOD+" specified for study: "+MiProperty.getInstance().getStudyCode() );
		
		this.doublePeriod = value;
		
		value = MiProperty.getInstance().getParameterValue(  MiProperty.INPUT_PARAMETER_MASS_PERIOD, parameters, Integer.class );
		
		if( value == null )throw new IllegalArgumentException( "No value for paramer: "+MiProperty.INPUT_PARAMETER_MASS_PERIOD+" specified for study: "+MiProperty.getInstance().getStudyCode() );
		
		this.massPeriod = value;

		// Series are checked after every period, so when both a period and a series are missing,
		// the error names the period.
		this.sourceHighs = series.get( MiProperty.INPUT_SERIES_HIGHS );
		
		if( sourceHighs == null )throw new IllegalArgumentException( "No series: "+MiProperty.INPUT_SERIES_HIGHS+" specified for study: "+MiProperty.getInstance().getStudyCode() );
		
		this.sourceLows = series.get( MiProperty.INPUT_SERIES_LOWS );
		
		if( sourceLows == null )throw new IllegalArgumentException( "No series: "+MiProperty.INPUT_SERIES_LOWS+" specified for study: "+MiProperty.getInstance().getStudyCode() );
	}

	public MiSettings( 	final int singlePeriod,
							final int doublePeriod,
							final int massPeriod,
							final DoubleSeries highs,
							final DoubleSeries lows ) {

		// The typed periods and series go through the same map lookups and null checks as the map
		// constructor.
		this( buildInputParameters( singlePeriod, doublePeriod, massPeriod ), buildInputSeries( highs, lows ) );
	}

	public final int getDoublePeriod() {
		
		return doublePeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {

		// Returns a fresh map on each call, so editing it never changes the fields.
		return buildInputParameters( singlePeriod, doublePeriod, massPeriod );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {

		return buildInputSeries( sourceHighs, sourceLows );
	}
	
	public final int getMassPeriod() {

		return massPeriod;
	}
	
	public final int getSinglePeriod() {

		return singlePeriod;
	}
	
	public final DoubleSeries getSourceHighs() {

		return sourceHighs;
	}

	public final DoubleSeries getSourceLows() {

		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {

		// Delegates to the shared MI algorithm so that the minimum stays in step with how the
		// computation counts points.
		return StudyAlgorithm.MI.getSourceMinimumPoints( singlePeriod, doublePeriod, massPeriod );
	}

}
