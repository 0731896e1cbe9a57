/*
 * Holds the checked inputs for one cycle-period study: the alpha value and the closes series. The
 * map constructor reads both and throws IllegalArgumentException when either is missing. The typed
 * constructor builds the two maps and delegates to it. The map getters build new maps from the
 * stored fields.
 */
package com.veldefen.atas.framework.markets.studies.cp;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * Cycle Period
 */
public class CpSettings extends StudyDataSettings
{
	private final double alpha;
	private final DoubleSeries sourceCloses;
	
	public CpSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		super(CpProperty.getInstance(), inputParameters, inputSeries);
		// A null result means no usable alpha, and it is rejected before unboxing so no
		// NullPointerException occurs.
		final Double alpha = CpProperty.getInstance().getParameterValue(CpProperty.INPUT_PARAMETER_ALPHA, inputParameters, Double.class);
		if (alpha == null)
		{
			throw new IllegalArgumentException("No value for paramer: " + CpProperty.INPUT_PARAMETER_ALPHA + " specified for study: " + CpProperty.getInstance().getStudyCode());
		}
		this.alpha = alpha.doubleValue();
		// Closes are read by key straight from the map, so a missing or null entry fails the next
		// check.
		this.sourceCloses = inputSeries.get(CpProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null)
		{
			throw new IllegalArgumentException("No series: " + CpProperty.INPUT_SERIES_CLOSES + " specified for study: " + CpProperty.getInstance().getStudyCode());
		}
	}
	
	public CpSettings(final double alpha, final DoubleSeries closes)
	{
		this(buildInputParameters(alpha), buildInputSeries(closes));
	}
	
	private final static Map<String, Object> buildInputParameters(final double alpha)
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(CpProperty.INPUT_PARAMETER_ALPHA, Double.valueOf(alpha));
		return inputParameters;
	}
	
	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes)
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(CpProperty.INPUT_SERIES_CLOSES, closes);
		return inputSeries;
	}
	
	public final static CpSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries)
	{
		return new CpSettings(inputParameters, inputSeries);
	}
	
	public final double getAlpha()
	{
		return alpha;
	}
	
	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A new map on each call, so changes a caller makes to it do not reach these settings.
		return buildInputParameters(alpha);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		return buildInputSeries(sourceCloses);
	}
	
	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints()
	{
		// Delegates to the algorithm, which asks for 10 points whatever alpha is.
		return StudyAlgorithm.CP.getSourceMinimumPoints(alpha);
	}
}
