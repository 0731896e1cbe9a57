/*
 * Holds one ChartMarkup study's options and source series, and validates them when built. Both
 * constructors end in the map-based one, which reads side, markup and markup unit from the
 * parameter map, falling back to the property defaults for side and unit. It takes the six source
 * series from the series map and rejects any that is missing. ChartMarkup reads these getters on
 * every rebuild or update, so setMarkup and setMarkupUnit affect the next computation. Each
 * instance draws its own number from a shared counter, and that number is appended to the
 * inherited id.
 */
package com.veldefen.atas.framework.markets.studies.chartmarkup;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings of ChartMarkup study.
 */
public class ChartMarkupSettings extends StudyDataSettings {

	/**
	 * Shared counter; incrementAndGet hands each instance the next number, starting at 1,
	 * atomically across threads.
	 */
	private final static AtomicInteger ID_GENERATOR = new AtomicInteger();

	/**
	 * Builds the parameter map keyed by the property's parameter names, so the map-based
	 * constructor can read the values back.
	 */
	private final static Map<String, Object> buildInputParameters( final String side,
			final double markup,
			final String markupUnit ) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put( ChartMarkupProperty.INPUT_PARAMETER_SIDE, side );
		inputParameters.put( ChartMarkupProperty.INPUT_PARAMETER_MARKUP, markup );
		inputParameters.put( ChartMarkupProperty.INPUT_PARAMETER_MARKUP_UNIT, markupUnit );
		return inputParameters;
	}

	/**
	 * Maps each source series to its input code; a null series is stored as is and is then
	 * rejected by the map-based constructor.
	 */
	private final static Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries opens, final DoubleSeries highs,
			final DoubleSeries lows, final DoubleSeries closes,
			final DoubleSeries timeStamps, final DoubleSeries volumes ) {

		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_OPENS, opens );
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_HIGHS, highs );
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_LOWS, lows );
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_CLOSES, closes );
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_TIME_STAMPS, timeStamps );
		inputSeries.put( ChartMarkupProperty.INPUT_SERIES_VOLUMES, volumes );
		return inputSeries;
	}

	/**
	 * Returns an instance of ChartMarkup settings for provided inputSettings and
	 * DoubleSeries input.
	 * 
	 * @param inputParameters input parameters for the study.
	 * @param inputSeries input series for the study.
	 * 
	 * @return instance of ChartMarkup settings.
	 */
	public final static ChartMarkupSettings getInstance( final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries ) {
		// Builds a new settings object on every call, so each call also takes a new number.
		return new ChartMarkupSettings( inputParameters, inputSeries );
	}

	private final String side;

	/**
	 * Set once per instance at construction; getID formats it as Markup followed by the number,
	 * for example Markup7.
	 */
	private int id = ID_GENERATOR.incrementAndGet();;

	/**
	 * These two fields are not final: setMarkup and setMarkupUnit may change them after
	 * construction, while side stays fixed.
	 */
	private double markup;
	private String markupUnit;

	private final DoubleSeries sourceOpens;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;
	private final DoubleSeries sourceTimestamps;

	public ChartMarkupSettings( final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries ) {
		// The parent receives the raw maps before this constructor validates them.
		super( ChartMarkupProperty.getInstance(), inputParameters, inputSeries );

		final String side = ChartMarkupProperty.getInstance()
			.getParameterValue( ChartMarkupProperty.INPUT_PARAMETER_SIDE, inputParameters, String.class );
		// A missing side falls back to the declared default, bid.
		if (side == null) {
			this.side = (String) ChartMarkupProperty.getInstance()
				.getParameterProperty( ChartMarkupProperty.INPUT_PARAMETER_SIDE )
				.getDefaultValue();
		} else {
			this.side = side;
		}

		final Double markup = ChartMarkupProperty.getInstance()
			.getParameterValue( ChartMarkupProperty.INPUT_PARAMETER_MARKUP, inputParameters, Double.class );
		// Markup has no fallback: null or NaN throws, so construction never succeeds without a
		// numeric markup.
		if (markup == null || Double.isNaN( markup )) {
			throw new IllegalArgumentException( "No value for parameter: " +
						ChartMarkupProperty.INPUT_PARAMETER_MARKUP + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}
		this.markup = markup;

		final String markupUnit = ChartMarkupProperty.getInstance().getParameterValue(
					ChartMarkupProperty.INPUT_PARAMETER_MARKUP_UNIT, inputParameters,
					String.class );
		// A missing unit falls back to the declared default, priceValue.
		if (markupUnit == null) {
			this.markupUnit = (String) ChartMarkupProperty.getInstance().getParameterProperty(
						ChartMarkupProperty.INPUT_PARAMETER_MARKUP_UNIT ).getDefaultValue();
		} else {
			this.markupUnit = markupUnit;
		}

		// Each of the six series is required; the first missing one, checked in the order opens,
		// highs, lows, closes, volumes, times, throws IllegalArgumentException.
		this.sourceOpens = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_OPENS );
		if (sourceOpens == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_OPENS + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}

		this.sourceHighs = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_HIGHS );
		if (sourceHighs == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_HIGHS + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}

		this.sourceLows = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_LOWS );
		if (sourceLows == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_LOWS + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}

		this.sourceCloses = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_CLOSES );
		if (sourceCloses == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_CLOSES + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}

		this.sourceVolumes = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_VOLUMES );
		if (sourceVolumes == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_VOLUMES + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}

		this.sourceTimestamps = inputSeries.get( ChartMarkupProperty.INPUT_SERIES_TIME_STAMPS );
		if (sourceTimestamps == null) {
			throw new IllegalArgumentException( "No series: " +
						ChartMarkupProperty.INPUT_SERIES_TIME_STAMPS + " specified for study: " +
						ChartMarkupProperty.getInstance().getStudyCode() );
		}
	}

	/**
	 * Contructs an instance of the settings ChartMarkup .
	 * 
	 * @param sourceOpens open datasees to use.
	 * @param sourceHighs high dataseries to use.
	 * @param sourceLows low dataseries to use.
	 * @param sourceCloses close dataseries to use.
	 * @param sourceTimestamps time stamp dataseries to use.
	 * @param sourceVolumes volume dataseries to use.
	 */
	public ChartMarkupSettings( final String side, final double markup,
			final String markupUnit,
			final DoubleSeries sourceOpens, final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows, final DoubleSeries sourceCloses,
			final DoubleSeries sourceTimestamps, final DoubleSeries sourceVolumes ) {
		// Convenience form: packs the typed values into maps and reuses the map-based validation.
		this( buildInputParameters( side, markup, markupUnit ), buildInputSeries( sourceOpens,
					sourceHighs, sourceLows, sourceCloses, sourceTimestamps, sourceVolumes ));
	}

	@Override
	public String getId() {
		// Appends this instance's Markup number to the inherited id, as the base id followed by
		// ",Markup7".
		return super.getId() + "," + getID();
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a fresh map built from the current fields, so it reflects setter changes, and
		// edits to the returned map do not reach this object.
		return buildInputParameters( side, markup, markupUnit );
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also builds a fresh map on each call.
		return buildInputSeries( sourceOpens, sourceHighs, sourceLows, sourceCloses,
					sourceTimestamps, sourceVolumes );
	}

	public double getMarkup() {
		return markup;
	}

	public String getMarkupUnit() {
		return markupUnit;
	}

	public String getSide() {
		return side;
	}

	public DoubleSeries getSourceCloses() {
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
		// Delegates to the algorithm so that both report the same minimum of one point.
		return StudyAlgorithm.CHARTMARKUP.getSourceMinimumPoints();
	}

	public DoubleSeries getSourceOpens() {
		return sourceOpens;
	}

	public DoubleSeries getSourceTimes() {
		return sourceTimestamps;
	}

	public DoubleSeries getSourceVolumes() {
		return sourceVolumes;
	}

	public String getID() {
		return "Markup" + id;
	}

	/**
	 * Takes effect on the study's next rebuildData or updateData, which read the markup through
	 * getMarkup.
	 */
	public void setMarkup( double markup ) {
		this.markup = markup;
	}

	/**
	 * Any value other than percent makes the algorithm treat the markup as a price offset.
	 */
	public void setMarkupUnit( String markupUnit ) {
		this.markupUnit = markupUnit;
	}
}
