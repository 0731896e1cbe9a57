package com.veldefen.atas.framework.markets.studies.hlc3;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Instances of this class capsulate all settings
 * for a specific {@code Hlc3} study calculator.
 */
public class Hlc3Settings extends StudyDataSettings
{

	//region Constructors (Public)
   
	/**
	 * Public constructor responsible for creating a {@link Hlc3Settings} instance.
	 * 
	 * @param parameters <i>Map</i> of input parameters
	 * @param series <i>Map</i> of input series
	 */
	public Hlc3Settings(
		final Map<String, Object> parameters,
		final Map<String, DoubleSeries> series
	) {
		// The base constructor runs before the null checks below, so it receives the maps before
		// they are checked.
		super(Hlc3Property.getInstance(), parameters, series);
		
		// Every series is required; a missing or null entry throws an IllegalArgumentException
		// that names the key.
		this.sourceHighs = series.get(Hlc3Property.INPUT_SERIES_HIGHS);
		
		if ( this.sourceHighs == null ) {
			throw new IllegalArgumentException("No series: " + Hlc3Property.INPUT_SERIES_HIGHS + " specified for study: " + Hlc3Property.getInstance().getStudyCode());
		}
		
		this.sourceLows = series.get(Hlc3Property.INPUT_SERIES_LOWS);
		
		if ( this.sourceLows == null ) {
			throw new IllegalArgumentException("No series: " + Hlc3Property.INPUT_SERIES_LOWS + " specified for study: " + Hlc3Property.getInstance().getStudyCode());
		}
		
		this.sourceCloses = series.get(Hlc3Property.INPUT_SERIES_CLOSES);
		
		if ( this.sourceCloses == null ) {
			throw new IllegalArgumentException("No series: " + Hlc3Property.INPUT_SERIES_CLOSES + " specified for study: " + Hlc3Property.getInstance().getStudyCode());
		}
	}
	
	public Hlc3Settings(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes
	) {
		// Wraps the series in a fresh map with no parameters, so the same checks apply as for the
		// map constructor.
		this(buildInputParameters(), buildInputSeries(highs, lows, closes));
	}
	
	//endregion
	
	//region Statics (Private)

	private static final Map<String, Object> buildInputParameters() {
		// A new empty map is returned each call, so callers never share or change one instance.
		return new HashMap<String, Object>();
	}
	
	/**
	 * @return A {@link Map} of the given input series.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(
		final DoubleSeries highs,
		final DoubleSeries lows,
		final DoubleSeries closes) {

		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put(Hlc3Property.INPUT_SERIES_HIGHS, highs);
		series.put(Hlc3Property.INPUT_SERIES_LOWS, lows);
		series.put(Hlc3Property.INPUT_SERIES_CLOSES, closes);

		return series;
	}
	
	//endregion
	
	//region Statics (Public)
	
	/**
	 * @param parameters <i>Map</i> of input parameters
	 * @param series <i>Map</i> of input series
	 * @return An instance of {@link Hlc3Settings}.
	 */
	public static final Hlc3Settings getInstance(
      final Map<String, Object> parameters,
      final Map<String, DoubleSeries> series) {
	
		return new Hlc3Settings(parameters, series);
	}
	
	//endregion
	
	//region Fields
	
	private final DoubleSeries sourceHighs;
	
	private final DoubleSeries sourceLows;
	
	private final DoubleSeries sourceCloses;
	
	//endregion
	
	//region Overrides

	@Override
	public final Map<String, Object> getInputParameters() {
		// Always empty, because the study has no parameters.
		return buildInputParameters();
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Rebuilt from the stored fields on each call.
		return buildInputSeries(
			this.sourceHighs, 
			this.sourceLows, 
			this.sourceCloses);
	}
	
	//endregion
	
	//region Properties (Public)
	
	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}
	
	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// Always 1, because one point is enough for one value.
		return StudyAlgorithm.HLC3.getSourceMinimumPoints();
	}
	
	//endregion
}
