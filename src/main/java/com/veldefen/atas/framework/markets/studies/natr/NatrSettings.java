/*
 * Holds checked settings for a NATR study. The typed constructor packs its arguments into maps and
 * delegates to the map constructor. The map constructor reads the period through NatrProperty and
 * fetches the highs, lows and closes series by key, throwing IllegalArgumentException when any of
 * them is missing. getInputParameters and getInputSeries rebuild new maps from the stored fields
 * on every call. The minimum source size is taken from the NATR algorithm.
 */
package com.veldefen.atas.framework.markets.studies.natr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class NatrSettings extends StudyDataSettings
{

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;


	public NatrSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The superclass receives the property and the raw maps before the fields here are
		// checked.
		super(NatrProperty.getInstance(), parameters, inputSeries);
		// period
		final Integer _period = NatrProperty.getInstance().getParameterValue(NatrProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (_period == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + NatrProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + NatrProperty.getInstance().getStudyCode());
		}
		// The period's range is not rechecked here. This reads whatever getParameterValue
		// returned.
		this.period = _period.intValue();
		// input
		// highs
		this.sourceHighs = inputSeries.get(NatrProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null)
		{
			throw new IllegalArgumentException("No series: " + NatrProperty.INPUT_SERIES_HIGHS + " specified for study: " + NatrProperty.getInstance().getStudyCode());
		}
		// lows
		this.sourceLows = inputSeries.get(NatrProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null)
		{
			throw new IllegalArgumentException("No series: " + NatrProperty.INPUT_SERIES_LOWS + " specified for study: " + NatrProperty.getInstance().getStudyCode());
		}
		// closes
		this.sourceCloses = inputSeries.get(NatrProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null)
		{
			throw new IllegalArgumentException("No series: " + NatrProperty.INPUT_SERIES_CLOSES + " specified for study: " + NatrProperty.getInstance().getStudyCode());
		}
	}

	// public constructor
	public NatrSettings(final int period, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes)
	{
		// The int period is autoboxed into the parameter map, so typed construction goes through
		// the same checks as map input.
		this(buildInputParameters(period), buildInputSeries(highs, lows, closes));
	}


	private static final Map<String, Object> buildInputParameters(final int period)
	{
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(NatrProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes)
	{
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(NatrProperty.INPUT_SERIES_HIGHS, highs);
		result.put(NatrProperty.INPUT_SERIES_LOWS, lows);
		result.put(NatrProperty.INPUT_SERIES_CLOSES, closes);
		return result;
	}

	/**
	 * Builds a new object on every call. No caching happens at this level.
	 */
	public static final NatrSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
	{
		return new NatrSettings(parameters, series);
	}


	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A new HashMap each call, so a caller that changes it does not change these settings.
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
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
		// Delegated to the NATR algorithm's getSourceMinimumPoints for this period.
		return StudyAlgorithm.NATR.getSourceMinimumPoints(this.period);
	}

}
