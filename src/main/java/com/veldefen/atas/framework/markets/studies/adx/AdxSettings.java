package com.veldefen.atas.framework.markets.studies.adx;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * The Class AdxSettings.
 */
public class AdxSettings extends StudyDataSettings {

	/** The dx period. */
	private final int dxPeriod;

	/** The smoothing period. */
	private final int smthPeriod;

	/** The source CLOSE series. */
	private final DoubleSeries sourceCloses;

	/** The source HIGHS series. */
	private final DoubleSeries sourceHighs;

	/** The source LOWS series. */
	private final DoubleSeries sourceLows;

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param inputSeries
	 *            the input series
	 */
	public AdxSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		// The raw maps go to the superclass before any field is validated.
		super(AdxProperty.getInstance(), parameters, inputSeries);
		// Read through the property definition. An absent value throws IllegalArgumentException;
		// no range check is made here.
		final Integer dxPeriodValue = AdxProperty.getInstance().getParameterValue(AdxProperty.INPUT_PARAMETER_PERIOD_DX, parameters, Integer.class);
		if (dxPeriodValue != null)
			this.dxPeriod = dxPeriodValue.intValue();
		else
			throw new IllegalArgumentException("No value for paramer: " + AdxProperty.INPUT_PARAMETER_PERIOD_DX + " specified for study: "
					+ AdxProperty.getInstance().getStudyCode());

		// Same rule as dxPeriod: a missing smoothing period throws.
		final Integer smthPeriodValue = AdxProperty.getInstance().getParameterValue(AdxProperty.INPUT_PARAMETER_PERIOD_SMTH, parameters, Integer.class);
		if (smthPeriodValue != null)
			this.smthPeriod = smthPeriodValue.intValue();
		else
			throw new IllegalArgumentException("No value for paramer: " + AdxProperty.INPUT_PARAMETER_PERIOD_SMTH + " specified for study: "
					+ AdxProperty.getInstance().getStudyCode());

		// Each source series is required. They are checked in the order closes, highs, lows, so
		// the first missing one is the one reported.
		this.sourceCloses = inputSeries.get(AdxProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null)
			throw new IllegalArgumentException("No series: " + AdxProperty.INPUT_SERIES_CLOSES + " specified for study: " + AdxProperty.getInstance().getStudyCode());

		this.sourceHighs = inputSeries.get(AdxProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null)
			throw new IllegalArgumentException("No series: " + AdxProperty.INPUT_SERIES_HIGHS + " specified for study: "
					+ AdxProperty.getInstance().getStudyCode());

		this.sourceLows = inputSeries.get(AdxProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null)
			throw new IllegalArgumentException("No series: " + AdxProperty.INPUT_SERIES_LOWS + " specified for study: " + AdxProperty.getInstance().getStudyCode());
	}

	/**
	 * Constructor.
	 * 
	 * @param dxPeriod
	 *            the dx period
	 * @param smthPeriod
	 *            the smoothing period
	 * @param sourceCloses
	 *            the Close series
	 * @param sourceHighs
	 *            the HIGHS series
	 * @param sourceLows
	 *            the LOWS series
	 */
	public AdxSettings(final int dxPeriod, final int smthPeriod, final DoubleSeries sourceCloses, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		// Goes through the maps so both constructors share one validation path.
		this(buildInputParameters(dxPeriod, smthPeriod), buildInputSeries(sourceCloses, sourceHighs, sourceLows));
	}

	/**
	 * Builds the input parameters for the specified parameter values.
	 * 
	 * @param dxPeriod
	 *            the dx period
	 * @param smthPeriod
	 *            the smoothing period
	 * @return the map
	 */
	private static final Map<String, Object> buildInputParameters(final int dxPeriod, final int smthPeriod) {
		// Builds a fresh map on each call; callers may change it without touching this object.
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(AdxProperty.INPUT_PARAMETER_PERIOD_DX, Integer.valueOf(dxPeriod));
		result.put(AdxProperty.INPUT_PARAMETER_PERIOD_SMTH, Integer.valueOf(smthPeriod));
		return result;
	}

	/**
	 * Builds the input series for the specified source series.
	 * 
	 * @param sourceCloses
	 *            the CLOSES
	 * @param sourceHighs
	 *            the HIGHS
	 * @param sourceLows
	 *            the LOWS
	 * @return the map
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses, final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(AdxProperty.INPUT_SERIES_CLOSES, sourceCloses);
		result.put(AdxProperty.INPUT_SERIES_HIGHS, sourceHighs);
		result.put(AdxProperty.INPUT_SERIES_LOWS, sourceLows);
		return result;
	}

	/**
	 * Gets the instance of AdxSettings for the specified parameters.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param inputSeries
	 *            the input series
	 * @return instance of AdxSettings
	 */
	public static final AdxSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		// Always builds a new object; caching happens in Adx, not here.
		return new AdxSettings(parameters, inputSeries);
	}

	/**
	 * Gets the dx period.
	 * 
	 * @return the dx period
	 */
	public int getDxPeriod() {
		return this.dxPeriod;
	}

	/**
	 * Gets the input parameters.
	 * 
	 * @return the input parameters
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilt from the fields on each call, so changes to the returned map are not kept.
		return buildInputParameters(this.dxPeriod, this.smthPeriod);
	}

	/**
	 * Gets the input series.
	 * 
	 * @return the input series
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Same as for parameters: a new map holding the same series references.
		return buildInputSeries(this.sourceCloses, this.sourceHighs, this.sourceLows);
	}

	/**
	 * Gets the smth period.
	 * 
	 * @return the smth period
	 */
	public int getSmthPeriod() {
		return this.smthPeriod;
	}

	/**
	 * Gets the source CLOSE.
	 * 
	 * @return the source CLOSE
	 */
	public DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	/**
	 * Gets the source HIGHS.
	 * 
	 * @return the source HIGHS
	 */
	public DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

	/**
	 * Gets the source LOWS.
	 * 
	 * @return the source LOWS
	 */
	public DoubleSeries getSourceLows() {
		return this.sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the ADX algorithm: dxPeriod + 1, e.g. 14 gives 15.
		return StudyAlgorithm.ADX.getSourceMinimumPoints(this.dxPeriod, this.smthPeriod);
	}

}
