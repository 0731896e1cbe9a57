/*
 * Holds and validates the inputs of one ITL study: alpha and the close series. The map constructor
 * hands the maps to StudyDataSettings, then pulls alpha and closes out by the ItlProperty keys and
 * throws IllegalArgumentException if either is absent. The typed constructor just builds those
 * maps first. The map getters rebuild fresh maps from the stored fields, and
 * getSourceMinimumPoints asks the ITL algorithm, which answers 1.
 */
package com.veldefen.atas.framework.markets.studies.itl;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ItlSettings
	extends StudyDataSettings
{
	private final double			alpha;
	private final DoubleSeries		sourceCloses;

	public ItlSettings( final Map<String, Object> parameters, final Map<String, DoubleSeries> sourceSeries )
	{
		// The base class receives the raw maps before any check here, so it sees them even when
		// this constructor then throws.
		super( ItlProperty.getInstance(), parameters, sourceSeries );
		// The lookup asks for Double, and a null result stops construction before alpha is
		// unboxed.
		final Double a = ItlProperty.getInstance().getParameterValue( ItlProperty.INPUT_PARAMETER_ALPHA, parameters, Double.class );
		if ( a == null ) {
			throw new IllegalArgumentException( "No value for paramer: " + ItlProperty.INPUT_PARAMETER_ALPHA + " specified for study: " + ItlProperty.getInstance().getStudyCode() );
		}
		alpha = a;
		// Only the closes key is read; any other entries in sourceSeries are ignored here.
		sourceCloses = sourceSeries.get( ItlProperty.INPUT_SERIES_CLOSES );
		if ( sourceCloses == null ) {
			throw new IllegalArgumentException( "No series: " + ItlProperty.INPUT_SERIES_CLOSES + " specified for study: " + ItlProperty.getInstance().getStudyCode() );
		}
	}

	public ItlSettings( final double alpha, final DoubleSeries sourceCloses )
	{
		// alpha is boxed to Double in the map, which matches the Double.class lookup in the map
		// constructor.
		this( buildInputParameters( alpha ), buildInputSeries( sourceCloses ) );
	}

	private static final Map<String, Object> buildInputParameters( final double alpha )
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put( ItlProperty.INPUT_PARAMETER_ALPHA, alpha );
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries( final DoubleSeries sourceCloses )
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put( ItlProperty.INPUT_SERIES_CLOSES, sourceCloses );
		return inputSeries;
	}

	public static final ItlSettings getInstance( final Map<String, Object> parameters, final Map<String, DoubleSeries> sourceSeries )
	{
		return new ItlSettings( parameters, sourceSeries );
	}

	public final double getAlpha()
	{
		return alpha;
	}

	@Override
	public final Map<String, Object> getInputParameters()
	{
		// Builds a new map on each call, so a caller that changes it does not affect these
		// settings.
		return buildInputParameters( alpha );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries( sourceCloses );
	}

	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints()
	{
		return StudyAlgorithm.ITL.getSourceMinimumPoints( alpha );
	}
}
