package com.veldefen.atas.framework.markets.studies.hhll;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Holds the period and the highs and lows series for one HHLL study. Construction fails if any of
 * them is missing.
 */
public class HhllSettings extends StudyDataSettings
{

	//region Constructors (Public)
   
	/**
	 * Public constructor responsible for creating a {@link HhllSettings} instance.
	 * 
	 * @param parameters <i>Map</i> of input parameters
	 * @param series <i>Map</i> of input series
	 */
	public HhllSettings(
		final Map<String, Object> parameters,
		final Map<String, DoubleSeries> series)
	{   
		
		super(HhllProperty.getInstance(), parameters, series);

		// A null period ends construction with an IllegalArgumentException.
		final Integer value = HhllProperty.getInstance().getParameterValue(HhllProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		
		if ( value == null ) {
			throw new IllegalArgumentException("No value for paramer: " + HhllProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + HhllProperty.getInstance().getStudyCode());
		}
		
		// Unboxed once here; getPeriod and getInputParameters both read this int.
		this.period = value;
		
		this.sourceHighs = series.get(HhllProperty.INPUT_SERIES_HIGHS);
		
		if ( this.sourceHighs == null ) {
			throw new IllegalArgumentException("No series: " + HhllProperty.INPUT_SERIES_HIGHS + " specified for study: " + HhllProperty.getInstance().getStudyCode());
		}
		
		this.sourceLows = series.get(HhllProperty.INPUT_SERIES_LOWS);
		
		if ( this.sourceLows == null ) {
			throw new IllegalArgumentException("No series: " + HhllProperty.INPUT_SERIES_LOWS + " specified for study: " + HhllProperty.getInstance().getStudyCode());
		}
	}
	
	public HhllSettings(
		final int period,
		final DoubleSeries highs,
		final DoubleSeries lows)
	{
		// Wraps the arguments in fresh maps, so both constructors go through the same checks; a
		// null highs or lows still throws.
		this(buildInputParameters(period), buildInputSeries(highs, lows));
	}
	
	//endregion
	
	//region Statics (Public)
	
	/**
	 * @param parameters <i>Map</i> of input parameters
	 * @param series <i>Map</i> of input series
	 * @return An instance of {@link HhllSettings}.
	 */
	public static final HhllSettings getInstance(
		final Map<String, Object> parameters,
		final Map<String, DoubleSeries> series) {
	
		return new HhllSettings(parameters, series);
	}
	
	//endregion
	
	//region Fields
	
	private final int period;
	
	private final DoubleSeries sourceHighs;
	
	private final DoubleSeries sourceLows;
	
	//endregion
	
	//region Overrides

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on every call, so changing it does not alter this object's period.
		return buildInputParameters(this.period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(
			this.sourceHighs, 
			this.sourceLows);
	}
	
	//endregion
	
	//region Properties (Public)
	
	@Override
	public final int getPeriod() {
		return this.period;
	}
	
	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// Equal to the period; for example, period 5 needs 5 source points.
		return StudyAlgorithm.HHLL.getSourceMinimumPoints(this.period);
	}
	
	//endregion
	
	//region Statics (Methods)
	
	/**
	 * Generates a {@link Map} of parameters using the
	 * specified period.
	 * 
	 * @param period The period
	 * @return A {@link Map} of parameters.
	 */
	private static final Map<String, Object> buildInputParameters(
		final int period) {
	
		final Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put(HhllProperty.INPUT_PARAMETER_PERIOD, period);
		
		return parameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(
		final DoubleSeries highs,
		final DoubleSeries lows) {

		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put(HhllProperty.INPUT_SERIES_HIGHS, highs);
		series.put(HhllProperty.INPUT_SERIES_LOWS, lows);

		return series;
	}

	//endregion
}
