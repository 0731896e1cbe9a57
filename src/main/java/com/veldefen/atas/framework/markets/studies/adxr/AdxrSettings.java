package com.veldefen.atas.framework.markets.studies.adxr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Settings for ADXR: the period, the smoothing period and the three source series.
 */
public class AdxrSettings extends StudyDataSettings {

	/** The period. */
	private final int period;
	/**
	 * Not used by AdxrAlgo itself; it is only handed on to ADX.
	 */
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
	public AdxrSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		// The raw maps go to the superclass before the fields are validated.
		super(AdxrProperty.getInstance(), parameters, inputSeries);
		// A missing value throws IllegalArgumentException; no range check is made here.
		final Integer periodValue = AdxrProperty.getInstance().getParameterValue(AdxrProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (periodValue != null)
			this.period = periodValue.intValue();
		else
			throw new IllegalArgumentException("No value for paramer: " + AdxrProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
					+ AdxrProperty.getInstance().getStudyCode());

		// Same rule as period: an absent smoothing period throws.
		final Integer avgPeriodValue = AdxrProperty.getInstance().getParameterValue(AdxrProperty.INPUT_PARAMETER_PERIOD_SMTH, parameters, Integer.class);
		if (avgPeriodValue != null)
			this.smthPeriod = avgPeriodValue.intValue();
		else
			throw new IllegalArgumentException("No value for paramer: " + AdxrProperty.INPUT_PARAMETER_PERIOD_SMTH + " specified for study: "
					+ AdxrProperty.getInstance().getStudyCode());

		// Series are checked in the order highs, lows, closes; the first missing one is reported.
		this.sourceHighs = inputSeries.get(AdxrProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null)
			throw new IllegalArgumentException("No series: " + AdxrProperty.INPUT_SERIES_HIGHS + " specified for study: "
					+ AdxrProperty.getInstance().getStudyCode());

		this.sourceLows = inputSeries.get(AdxrProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null)
			throw new IllegalArgumentException("No series: " + AdxrProperty.INPUT_SERIES_LOWS + " specified for study: "
					+ AdxrProperty.getInstance().getStudyCode());

		this.sourceCloses = inputSeries.get(AdxrProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null)
			throw new IllegalArgumentException("No series: " + AdxrProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ AdxrProperty.getInstance().getStudyCode());
	}

	/**
	 * Constructor.
	 * 
	 * @param period
	 *            the period
	 * @param smthPeriod
	 *            the smoothing period
	 * @param sourceCloses
	 *            the CLOSES series
	 * @param sourceHighs
	 *            the HIGHS series
	 * @param sourceLows
	 *            the LOWS series
	 */
	public AdxrSettings(final int period, int smthPeriod, final DoubleSeries sourceCloses, final DoubleSeries sourceHighs,
			final DoubleSeries sourceLows) {
		// Goes through the maps so both constructors share one validation path.
		this(buildInputParameters(period, smthPeriod), buildInputSeries(sourceCloses, sourceHighs, sourceLows));
	}

	/**
	 * Builds the input parameters for the specified parameter values.
	 * 
	 * @param period
	 *            the period
	 * @param smthPeriod
	 *            the smoothing period
	 * @return the map
	 */
	private static final Map<String, Object> buildInputParameters(final int period, int smthPeriod) {
		// A fresh map on each call; callers may change it freely.
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(AdxrProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		result.put(AdxrProperty.INPUT_PARAMETER_PERIOD_SMTH, Integer.valueOf(smthPeriod));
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
		// A fresh map holding the same series references.
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(AdxrProperty.INPUT_SERIES_CLOSES, sourceCloses);
		result.put(AdxrProperty.INPUT_SERIES_HIGHS, sourceHighs);
		result.put(AdxrProperty.INPUT_SERIES_LOWS, sourceLows);
		return result;
	}

	/**
	 * Gets the instance of AdxrSettings for the specified parameters.
	 * 
	 * @param parameters
	 *            the parameters
	 * @param inputSeries
	 *            the input series
	 * @return instance of AdxrSettings
	 */
	public static final AdxrSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		// Always a new object; caching happens in Adxr.
		return new AdxrSettings(parameters, inputSeries);
	}

	/**
	 * Gets the input parameters.
	 * 
	 * @return the input parameters
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilt from the fields on each call; changes to the returned map are not kept.
		return buildInputParameters(this.period, this.smthPeriod);
	}

	/**
	 * Gets the input series.
	 * 
	 * @return the input series
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses, this.sourceHighs, this.sourceLows);
	}

	/**
	 * Gets the period.
	 * 
	 * @return the period
	 */
	@Override
	public int getPeriod() {
		return this.period;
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
	 * Gets the source CLOSES.
	 * 
	 * @return the source series
	 */
	public DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	/**
	 * Gets the source HIGHS.
	 * 
	 * @return the source series
	 */
	public DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

	/**
	 * Gets the source LOWS.
	 * 
	 * @return the source series
	 */
	public DoubleSeries getSourceLows() {
		return this.sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		// 2*period + 1, e.g. period 14 gives 29.
		return StudyAlgorithm.ADXR.getSourceMinimumPoints(this.period, this.smthPeriod);
	}

}
