/*
 * Holds and validates the inputs of one IFTRSI study: period, smoothed period and the close
 * series. The map constructor is the main path: it hands the maps to StudyDataSettings, then pulls
 * each value out by the IftrsiProperty keys and throws IllegalArgumentException if one is absent.
 * The typed constructor just builds those maps first. The map getters rebuild fresh maps from the
 * stored fields, and getSourceMinimumPoints asks the IFTRSI algorithm how many closes the study
 * needs.
 */
package com.veldefen.atas.framework.markets.studies.iftrsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class IftrsiSettings
	extends StudyDataSettings
{
	private final int			period;
	private final int	smoothedPeriod;
	
	private final DoubleSeries				sourceCloses;

	public IftrsiSettings( final Map<String, Object> parameters, final Map<String, DoubleSeries> sourceSeries )
	{
		// The base class receives the raw maps before any check here, so it sees them even when
		// this constructor then throws.
		super( IftrsiProperty.getInstance(), parameters, sourceSeries );
		// The lookup asks for Integer, and a null result stops construction before period is
		// unboxed.
		final Integer p = IftrsiProperty.getInstance().getParameterValue( IftrsiProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class );
		if ( p == null ) {
			throw new IllegalArgumentException( "No value for paramer: " + IftrsiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + IftrsiProperty.getInstance().getStudyCode() );
		}
		period = p;
		final Integer ssp = IftrsiProperty.getInstance().getParameterValue( IftrsiProperty.INPUT_PARAMETER_SMOOTHED_PERIOD, parameters, Integer.class );
		if ( ssp == null ) {
			throw new IllegalArgumentException( "No value for paramer: " + IftrsiProperty.INPUT_PARAMETER_SMOOTHED_PERIOD + " specified for study: " + IftrsiProperty.getInstance().getStudyCode() );
		}
		smoothedPeriod = ssp;
		// Only the closes key is read; any other entries in sourceSeries are ignored here.
		sourceCloses = sourceSeries.get( IftrsiProperty.INPUT_SERIES_CLOSES );
		if ( sourceCloses == null ) {
			throw new IllegalArgumentException( "No series: " + IftrsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + IftrsiProperty.getInstance().getStudyCode() );
		}
	}

	public IftrsiSettings( final int period, final int smoothedPeriod, final DoubleSeries sourceCloses )
	{
		// period and smoothedPeriod are boxed to Integer in the map, which matches the
		// Integer.class lookup in the map constructor.
		this( buildInputParameters( period, smoothedPeriod ), buildInputSeries( sourceCloses ) );
	}

	private static final Map<String, Object> buildInputParameters( final int period, final int smoothedPeriod )
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put( IftrsiProperty.INPUT_PARAMETER_PERIOD, period );
		inputParameters.put( IftrsiProperty.INPUT_PARAMETER_SMOOTHED_PERIOD, smoothedPeriod );
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries( final DoubleSeries sourceCloses )
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put( IftrsiProperty.INPUT_SERIES_CLOSES, sourceCloses );
		return inputSeries;
	}

	public static final IftrsiSettings getInstance( final Map<String, Object> parameters, final Map<String, DoubleSeries> sourceSeries )
	{
		return new IftrsiSettings( parameters, sourceSeries );
	}

	@Override
	public final Map<String, Object> getInputParameters()
	{
		// Builds a new map on each call, so a caller that changes it does not affect these
		// settings.
		return buildInputParameters( period, smoothedPeriod );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries( sourceCloses );
	}

	@Override
	public final int getPeriod() {
		return period;
	}
	
	public final int getSmoothedPeriod() {
		return smoothedPeriod;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints()
	{
		// This is period + smoothedPeriod, for example 14 + 9 = 23.
		return StudyAlgorithm.IFTRSI.getSourceMinimumPoints( period, smoothedPeriod );
	}
}
