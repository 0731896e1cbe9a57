/*
 * Holds the checked inputs for one correlation study: period, smoothPeriod and the closes series.
 * The map constructor reads each in turn and throws IllegalArgumentException on the first one that
 * is missing. The typed constructor builds the maps and delegates to it. The getters return the
 * fields or new maps built from them, and the CR2 algorithm supplies the minimum source size.
 */
package com.veldefen.atas.framework.markets.studies.cr2;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Correlation
 * Coefficient of Determination
 */
public class Cr2Settings extends StudyDataSettings
{
	private final int period;
	private final int smoothPeriod;
	private final DoubleSeries sourceCloses;
	
	public Cr2Settings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		super(Cr2Property.getInstance(), inputParameters, inputSeries);
		// Null means no usable value and is rejected before unboxing, so no NullPointerException
		// occurs.
		final Integer period = Cr2Property.getInstance().getParameterValue(Cr2Property.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + Cr2Property.INPUT_PARAMETER_PERIOD + " specified for study: " + Cr2Property.getInstance().getStudyCode());
		}
		this.period = period.intValue();
		// Checked only after period, so when both are missing the message names period.
		final Integer smoothPeriod = Cr2Property.getInstance().getParameterValue(Cr2Property.INPUT_PARAMETER_SMOOTH_PERIOD, inputParameters, Integer.class);
		if (smoothPeriod == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + Cr2Property.INPUT_PARAMETER_SMOOTH_PERIOD + " specified for study: " + Cr2Property.getInstance().getStudyCode());
		}
		this.smoothPeriod = smoothPeriod.intValue();
		// Closes are read by key straight from the map, so a missing or null entry fails the next
		// check.
		this.sourceCloses = inputSeries.get(Cr2Property.INPUT_SERIES_CLOSES);
		if (sourceCloses == null)
		{
			throw new IllegalArgumentException("No series: " + Cr2Property.INPUT_SERIES_CLOSES + " specified for study: " + Cr2Property.getInstance().getStudyCode());
		}
	}
	
	public Cr2Settings(final int period, final int smoothPeriod, final DoubleSeries closes)
	{
		this(buildInputParameters(period, smoothPeriod), buildInputSeries(closes));
	}
	
	private final static Map<String, Object> buildInputParameters(final int period, final int smoothPeriod)
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(Cr2Property.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		inputParameters.put(Cr2Property.INPUT_PARAMETER_SMOOTH_PERIOD, Integer.valueOf(smoothPeriod));
		return inputParameters;
	}
	
	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(Cr2Property.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	public final static Cr2Settings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		return new Cr2Settings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A new map on each call, so changes a caller makes to it do not reach these settings.
		return buildInputParameters(period, smoothPeriod);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceCloses);
	}
	
	/**
	 * Overrides a base-class method, so code holding a StudyDataSettings reads the correlation
	 * period through it.
	 */
	@Override
	public final int getPeriod()
	{
		return period;
	}
	
	public final int getSmoothPeriod()
	{
		return smoothPeriod;
	}
	
	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints()
	{
		// Period 14 with smoothPeriod 14 needs 2 * 14 + 14 - 2 = 40 points: 27 for the first cr2
		// value and 13 more to fill the first smoothing window.
		return StudyAlgorithm.CR2.getSourceMinimumPoints(period, smoothPeriod);
	}
}
