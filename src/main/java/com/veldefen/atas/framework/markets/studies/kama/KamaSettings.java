/*
 * Holds the inputs of one KAMA study: fast, slow and period as ints, plus the closes series. The
 * map constructor is the main path. It hands the raw maps to StudyDataSettings, then extracts each
 * value and throws IllegalArgumentException for any that is missing. The int constructor only
 * packs its arguments into maps and delegates to it. The getters rebuild fresh maps from the
 * stored fields, and the minimum source length is taken from the KAMA algorithm.
 */
package com.veldefen.atas.framework.markets.studies.kama;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class KamaSettings extends StudyDataSettings
{
	//
	// Part 1 - Static Definitions
	//

	private static final Map<String, Object> buildInputParameters(final int fast, final int slow, final int per)
	{
		// The keys are the KamaProperty parameter codes, the same ones the map constructor looks
		// up again.
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(KamaProperty.INPUT_PARAMETER_FAST, fast);
		result.put(KamaProperty.INPUT_PARAMETER_SLOW, slow);
		result.put(KamaProperty.INPUT_PARAMETER_PERIOD, per);

		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
	{
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(KamaProperty.INPUT_SERIES_CLOSES, closes);

		return result;
	}

	/**
	 * Builds a new settings object on every call; nothing is shared or cached here.
	 */
	public static final KamaSettings getInstance(final Map<String, Object> params, final Map<String, DoubleSeries> series)
	{
		return new KamaSettings(params, series);
	}


	//
	// Part 2 - Instance Definitions
	//

	private final int        fast;
	private final int        slow;
	private final int        period;
	private final DoubleSeries sourceCloses;

	public final int getFast()
	{
		return fast;
	}

	/**
	 * Returns a fresh HashMap on each call, so edits a caller makes to it never reach the stored
	 * fields.
	 */
	@Override
	public final Map<String, Object> getInputParameters()
	{
		return buildInputParameters(fast, slow, period);
	}

	/**
	 * Also a new map per call, holding only the closes entry.
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceCloses);
	}

	@Override
	public final int getPeriod()
	{
		return period;
	}

	public final int getSlow()
	{
		return slow;
	}

	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}

	/**
	 * Delegates to the algorithm, which asks for period + 1 points; the default period of 10 gives
	 * 11.
	 */
	@Override
	public int getSourceMinimumPoints()
	{
		return StudyAlgorithm.KAMA.getSourceMinimumPoints(fast, slow, period);
	}


	//
	// Part 3 - Constructor Definitions
	//

	public KamaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The base class receives the raw maps before any field below is read out of them.
		super(KamaProperty.getInstance(), inputParameters, inputSeries);

		// Each value is fetched as an Integer through the property object. A null result stops
		// construction with the parameter and study code in the message.
		final Integer srcFast = KamaProperty.getInstance().getParameterValue(KamaProperty.INPUT_PARAMETER_FAST, inputParameters, Integer.class);
		if (srcFast == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KamaProperty.INPUT_PARAMETER_FAST + " specified for study: " + KamaProperty.getInstance().getStudyCode());
		}
		else
		{
			this.fast = srcFast;
		}

		final Integer srcSlow = KamaProperty.getInstance().getParameterValue(KamaProperty.INPUT_PARAMETER_SLOW, inputParameters, Integer.class);
		if (srcSlow == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KamaProperty.INPUT_PARAMETER_SLOW + " specified for study: " + KamaProperty.getInstance().getStudyCode());
		}
		else
		{
			this.slow = srcSlow;
		}

		final Integer srcPer = KamaProperty.getInstance().getParameterValue(KamaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (srcPer == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KamaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + KamaProperty.getInstance().getStudyCode());
		}
		else
		{
			this.period = srcPer;
		}

		// The closes series is read straight from the map by its code, without going through the
		// property object.
		final DoubleSeries sourceClose = inputSeries.get(KamaProperty.INPUT_SERIES_CLOSES);
		if (sourceClose == null)
		{
			throw new IllegalArgumentException("No series: " + KamaProperty.INPUT_SERIES_CLOSES + " specified for study: " + KamaProperty.getInstance().getStudyCode());
		}
		else
		{
			this.sourceCloses = sourceClose;
		}
	}

	/**
	 * Arguments follow the order fast, slow, period, closes.
	 */
	public KamaSettings(final int fast, final int slow, final int per, final DoubleSeries closes)
	{
		this(buildInputParameters(fast, slow, per), buildInputSeries(closes));
	}
}
