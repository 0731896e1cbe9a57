/*
 * Holds checked settings for a NEF study. The typed constructor puts the period, highs and lows
 * into maps and hands them to the map constructor. The map constructor reads the period through
 * NefProperty and fetches both series by key, throwing IllegalArgumentException if any is missing.
 * The getters return the stored values. The map getters build new maps on each call, and the
 * minimum source size comes from the NEF algorithm.
 */
package com.veldefen.atas.framework.markets.studies.nef;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class NefSettings extends StudyDataSettings
{

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;


	public NefSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The superclass gets the property and raw maps before the checks below run.
		super(NefProperty.getInstance(), parameters, inputSeries);
		// period
		final Integer _period = NefProperty.getInstance().getParameterValue(NefProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (_period == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + NefProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + NefProperty.getInstance().getStudyCode());
		}
		this.period = _period.intValue();
		// input
		// highs
		this.sourceHighs = inputSeries.get(NefProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null)
		{
			throw new IllegalArgumentException("No series: " + NefProperty.INPUT_SERIES_HIGHS + " specified for study: " + NefProperty.getInstance().getStudyCode());
		}
		// lows
		this.sourceLows = inputSeries.get(NefProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null)
		{
			throw new IllegalArgumentException("No series: " + NefProperty.INPUT_SERIES_LOWS + " specified for study: " + NefProperty.getInstance().getStudyCode());
		}
	}

	// public constructor
	public NefSettings(final int period, final DoubleSeries highs, final DoubleSeries lows)
	{
		// Autoboxes the period into a map so typed input goes through the same validation as map
		// input.
		this(buildInputParameters(period), buildInputSeries(highs, lows));
	}


	private static final Map<String, Object> buildInputParameters(final int period)
	{
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(NefProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows)
	{
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(NefProperty.INPUT_SERIES_HIGHS, highs);
		result.put(NefProperty.INPUT_SERIES_LOWS, lows);
		return result;
	}

	/**
	 * Always constructs a new object. Caching happens in Nef.getInstance, not here.
	 */
	public static final NefSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series)
	{
		return new NefSettings(parameters, series);
	}


	@Override
	public final Map<String, Object> getInputParameters()
	{
		// Returns a fresh HashMap, so changes made by callers do not reach these settings.
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(this.sourceHighs, this.sourceLows);
	}

	@Override
	public final int getPeriod()
	{
		return this.period;
	}

	public DoubleSeries getSourceHighs()
	{
		return this.sourceHighs;
	}

	public DoubleSeries getSourceLows()
	{
		return this.sourceLows;
	}

	@Override
	public int getSourceMinimumPoints()
	{
		// Delegates to the NEF algorithm, giving period + 5 if that algorithm is NefAlgo.
		return StudyAlgorithm.NEF.getSourceMinimumPoints(this.period);
	}

}
