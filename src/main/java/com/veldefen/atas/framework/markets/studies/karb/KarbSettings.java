/*
 * Holds the inputs of one KARB study: longLeg, shortLeg, multiW and multiLeg as ints, plus the
 * closes series. The map constructor is the main path. It gives the raw maps to StudyDataSettings,
 * then extracts each parameter through KarbProperty and the closes series directly from the map,
 * throwing IllegalArgumentException for any missing value. The int constructor only packs its
 * arguments into maps and delegates to it. The getters return stored fields, or fresh maps rebuilt
 * from them, and the minimum source length is taken from the KARB algorithm.
 */
package com.veldefen.atas.framework.markets.studies.karb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class KarbSettings extends StudyDataSettings
{
	//
	// Part 1 - Static Definitions
	//

	private static final Map<String, Object> buildInputParameters(final int longLeg, final int shortLeg, final int multiW, final int multiLeg)
	{
		// The keys are the KarbProperty parameter codes, the same ones the map constructor reads
		// back.
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(KarbProperty.INPUT_PARAMETER_LONG_LEG, longLeg);
		result.put(KarbProperty.INPUT_PARAMETER_SHORT_LEG, shortLeg);
		result.put(KarbProperty.INPUT_PARAMETER_MULTI_W, multiW);
		result.put(KarbProperty.INPUT_PARAMETER_MULTI_LEG, multiLeg);

		return result;
	}

	/**
	 * A single entry under the closes code.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
	{
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(KarbProperty.INPUT_SERIES_CLOSES, closes);

		return result;
	}

	/**
	 * Builds a new settings object on every call; nothing is cached here.
	 */
	public static final KarbSettings getInstance(final Map<String, Object> params, final Map<String, DoubleSeries> series)
	{
		return new KarbSettings(params, series);
	}


	//
	// Part 2 - Instance Definitions
	//

	private final int        longLeg;
	private final int        shortLeg;
	private final int        multiW;
	private final int        multiLeg;
	private final DoubleSeries sourceCloses;

	/**
	 * Returns a fresh HashMap on each call, so edits a caller makes to it never reach the stored
	 * fields.
	 */
	@Override
	public final Map<String, Object> getInputParameters()
	{
		return buildInputParameters(longLeg, shortLeg, multiW, multiLeg);
	}

	/**
	 * Also a new map per call, holding only the closes entry.
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceCloses);
	}

	public final int getLongLeg()
	{
		return longLeg;
	}

	public final int getMultiLeg()
	{
		return multiLeg;
	}

	public final int getMultiW()
	{
		return multiW;
	}

	public final int getShortLeg()
	{
		return shortLeg;
	}

	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}

	/**
	 * The algorithm returns 1 whatever the parameters are, so a single close is enough.
	 */
	@Override
	public int getSourceMinimumPoints()
	{
		return StudyAlgorithm.KARB.getSourceMinimumPoints(longLeg, shortLeg, multiW, multiLeg);
	}


	//
	// Part 3 - Constructor Definitions
	//

	public KarbSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		// The base class receives the raw maps before any field below is read out of them.
		super(KarbProperty.getInstance(), inputParameters, inputSeries);

		// Each parameter is fetched as an Integer through the property object. A null result stops
		// construction with the parameter and study code in the message, and checks run in the
		// order longLeg, shortLeg, multiW, multiLeg.
		final Integer srcLongLeg = KarbProperty.getInstance().getParameterValue(KarbProperty.INPUT_PARAMETER_LONG_LEG, inputParameters, Integer.class);
		if (srcLongLeg == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KarbProperty.INPUT_PARAMETER_LONG_LEG + " specified for study: " + KarbProperty.getInstance().getStudyCode());
		}
		else
		{
			this.longLeg = srcLongLeg;
		}

		final Integer srcShortLeg = KarbProperty.getInstance().getParameterValue(KarbProperty.INPUT_PARAMETER_SHORT_LEG, inputParameters, Integer.class);
		if (srcShortLeg == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KarbProperty.INPUT_PARAMETER_SHORT_LEG + " specified for study: " + KarbProperty.getInstance().getStudyCode());
		}
		else
		{
			this.shortLeg = srcShortLeg;
		}

		final Integer srcMultiW = KarbProperty.getInstance().getParameterValue(KarbProperty.INPUT_PARAMETER_MULTI_W, inputParameters, Integer.class);
		if (srcMultiW == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KarbProperty.INPUT_PARAMETER_MULTI_W + " specified for study: " + KarbProperty.getInstance().getStudyCode());
		}
		else
		{
			this.multiW = srcMultiW;
		}

		final Integer srcMultiLeg = KarbProperty.getInstance().getParameterValue(KarbProperty.INPUT_PARAMETER_MULTI_LEG, inputParameters, Integer.class);
		if (srcMultiLeg == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + KarbProperty.INPUT_PARAMETER_MULTI_LEG + " specified for study: " + KarbProperty.getInstance().getStudyCode());
		}
		else
		{
			this.multiLeg = srcMultiLeg;
		}

		// The closes series is read straight from the map by its code, without going through the
		// property object.
		final DoubleSeries sourceClose = inputSeries.get(KarbProperty.INPUT_SERIES_CLOSES);
		if (sourceClose == null)
		{
			throw new IllegalArgumentException("No series: " + KarbProperty.INPUT_SERIES_CLOSES + " specified for study: " + KarbProperty.getInstance().getStudyCode());
		}
		else
		{
			this.sourceCloses = sourceClose;
		}

	}

	/**
	 * Arguments follow the order longLeg, shortLeg, multiW, multiLeg, closes, which is the same
	 * order Karb uses when passing the parameters to the algorithm.
	 */
	public KarbSettings(final int longLeg, final int shortLeg, final int multiW, final int multiLeg, final DoubleSeries closes)
	{
		this(buildInputParameters(longLeg, shortLeg, multiW, multiLeg), buildInputSeries(closes));
	}
}
