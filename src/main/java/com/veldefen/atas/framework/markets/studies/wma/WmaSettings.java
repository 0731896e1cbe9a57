/*
 * Holds the period and the closes series for one weighted moving average study and checks both at
 * construction. Either constructor ends in the map-based one, which hands the raw maps to the base
 * settings and then extracts the two values, throwing IllegalArgumentException when one is absent.
 * The map getters rebuild fresh maps from the stored fields instead of returning the maps that
 * were passed in.
 */
package com.veldefen.atas.framework.markets.studies.wma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class WmaSettings extends StudyDataSettings {

	public WmaSettings(final int period, final DoubleSeries sourceCloses) {
		// Wraps the two values into the keyed maps the map-based constructor expects.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	private final static Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParams = new HashMap<String, Object>();
		inputParams.put(WmaProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParams;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(WmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * Used by builder
	 * @param inputParams
	 * @param inputSeries
	 * 
	 */
	public WmaSettings(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
		super(WmaProperty.getInstance(), inputParams, inputSeries);

		// init values required to construct study
		final Integer period = WmaProperty.getInstance().getParameterValue(WmaProperty.INPUT_PARAMETER_PERIOD, inputParams, Integer.class);

		// validate
		if (period == null)
			throw new IllegalArgumentException("No value for paramer: " + WmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + WmaProperty.getInstance().getStudyCode());
		this.period = period.intValue();

		this.sourceCloses = inputSeries.get(WmaProperty.INPUT_SERIES_CLOSES);
		// validate
		if (this.sourceCloses == null)
			throw new IllegalArgumentException("No series: " + WmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + WmaProperty.getInstance().getStudyCode());
	}

	/**
	 * @return proper settings
	 */
	public final static WmaSettings getInstance(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
		return new WmaSettings(inputParams, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Builds a new map on each call, so changes a caller makes to it never reach this object's
		// fields.
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints(){
		// The minimum is delegated to the WMA algorithm with the stored period.
		return StudyAlgorithm.WMA.getSourceMinimumPoints(this.period);
	}
	
	private final int period;
	private final DoubleSeries sourceCloses;
}
