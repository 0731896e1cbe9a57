/*
 * Holds the period and the four source series for one money-flow computation and checks that each
 * is present. The map constructor reads the period through MfiProperty and the series by their key
 * constants, throwing IllegalArgumentException at the first missing one. The typed constructor
 * builds those maps and delegates, so both paths share the checks. getInputParameters and
 * getInputSeries rebuild fresh maps from the fields, and Mfi reads the getters when it computes.
 */
package com.veldefen.atas.framework.markets.studies.mfi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MfiSettings extends StudyDataSettings {

	/**
	 * The int is boxed to Integer, the type the map constructor reads back.
	 */
	private static final Map<String, Object> buildInputParameters( final int period ) {

		final Map<String, Object> params = new HashMap<>();

		params.put( MfiProperty.INPUT_PARAMETER_PERIOD, period );

		return params;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(	final DoubleSeries highs,
																		final DoubleSeries lows,
																		final DoubleSeries closes,
																		final DoubleSeries volumes ) {

		final Map<String, DoubleSeries> series = new HashMap<>();

		series.put( MfiProperty.INPUT_SERIES_HIGHS, highs );
		series.put( MfiProperty.INPUT_SERIES_LOWS, lows );
		series.put( MfiProperty.INPUT_SERIES_CLOSES, closes );

		series.put( MfiProperty.INPUT_SERIES_VOLUMES, volumes );

		return series;
	}

	/**
	 * Builds a new object on each call.
	 */
	public static final MfiSettings getInstance(	final Map<String, Object> parameters,
													final Map<String, DoubleSeries> series ) {

		return new MfiSettings( parameters, series );
	}

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;

	public MfiSettings( final Map<String, Object> parameters, final Map<String, DoubleSeries> series ) {

		super( MfiProperty.getInstance(), parameters, series );

		// The superclass constructor has already received the maps at this point. The checks below
		// run in the order period, highs, lows, closes, volumes, so only the first missing value
		// is reported.
		Integer value = MfiProperty.getInstance().getParameterValue( MfiProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class );
		
		if( value == null )throw new IllegalArgumentException( "No value for paramer: "+MfiProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+MfiProperty.getInstance().getStudyCode() );
		
		// Unboxing happens only after the null check, so a missing period surfaces as
		// IllegalArgumentException and not as NullPointerException.
		this.period = value;

		this.sourceHighs = series.get( MfiProperty.INPUT_SERIES_HIGHS );
		
		if( sourceHighs == null )throw new IllegalArgumentException( "No series: "+MfiProperty.INPUT_SERIES_HIGHS+" specified for study: "+MfiProperty.getInstance().getStudyCode() );
		
		this.sourceLows = series.get( MfiProperty.INPUT_SERIES_LOWS );
		
		if( sourceLows == null )throw new IllegalArgumentException( "No series: "+MfiProperty.INPUT_SERIES_LOWS+" specified for study: "+MfiProperty.getInstance().getStudyCode() );
		
		this.sourceCloses = series.get( MfiProperty.INPUT_SERIES_CLOSES );
		
		if( sourceCloses == null )throw new IllegalArgumentException( "No series: "+MfiProperty.INPUT_SERIES_CLOSES+" specified for study: "+MfiProperty.getInstance().getStudyCode() );
		
		this.sourceVolumes = series.get( MfiProperty.INPUT_SERIES_VOLUMES );
		
		if( sourceVolumes == null )throw new IllegalArgumentException( "No series: "+MfiProperty.INPUT_SERIES_VOLUMES+" specified for study: "+MfiProperty.getInstance().getStudyCode() );
	}

	public MfiSettings( final int period, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, final DoubleSeries volumes ) {

		// A null series passed here is stored in the map and meets the same null checks as a
		// missing map entry.
		this( buildInputParameters( period ), buildInputSeries( highs, lows, closes, volumes ) );
	}

	@Override
	public final Map<String, Object> getInputParameters() {

		// Returns a new map on each call, so a caller's edits to it never reach the period field.
		return buildInputParameters( period );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {

		return buildInputSeries( sourceHighs, sourceLows, sourceCloses, sourceVolumes );
	}

	@Override
	public final int getPeriod() {

		return period;
	}

	public final DoubleSeries getSourceCloses() {

		return sourceCloses;
	}

	public DoubleSeries getSourceHighs() {

		return sourceHighs;
	}

	public DoubleSeries getSourceLows() {

		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {

		// Delegates to the shared MFI algorithm so the settings and the computation agree on how
		// many points a period needs.
		return StudyAlgorithm.MFI.getSourceMinimumPoints( period );
	}

	public DoubleSeries getSourceVolumes() {

		return sourceVolumes;
	}
}
