/*
 * Holds and validates the inputs of one ALF study: an integer period and a close series. Values
 * arrive either as name-keyed maps, checked in the main constructor, or as typed arguments that
 * are wrapped into such maps. The getters rebuild fresh maps from the two fields.
 */
package com.veldefen.atas.framework.markets.studies.alf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("serial")
public class AlfSettings extends StudyDataSettings 
{
	private final int period;
	private final DoubleSeries sourceCloses;
	
	public AlfSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) 
	{
		super(AlfProperty.getInstance(), inputParameters, inputSeries);
		
		final Integer tempPeriod = AlfProperty.getInstance().getParameterValue(AlfProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A null period from getParameterValue raises IllegalArgumentException before the close
		// series is even looked up.
		if (tempPeriod != null) {
			period = tempPeriod;
		} 
		else {
			throw new IllegalArgumentException("No value for paramer: " + AlfProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + AlfProperty.getInstance().getStudyCode());
		}
		
		sourceCloses = inputSeries.get(AlfProperty.INPUT_SERIES_CLOSES);
		// The close series must be present under the key closes, or construction fails the same
		// way.
		if(sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + AlfProperty.INPUT_SERIES_CLOSES + " specified for study: " + AlfProperty.getInstance().getStudyCode());
		}
	}
	
	public AlfSettings(final int period, final DoubleSeries sourceCloses) {
		this(
				buildInputParameters(period), 
				buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period) 
	{
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(AlfProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses)
	{
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(AlfProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return result;
	}
	
	public static final AlfSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new AlfSettings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on each call, so changes a caller makes to it never reach this
		// object's period.
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm, which needs period + 1 closes, e.g. 15 for the default
		// period 14.
		return StudyAlgorithm.ALF.getSourceMinimumPoints(period);
	}
}
