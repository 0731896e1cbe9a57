/*
 * Holds the checked inputs of the WSMA study: an integer period and the closes series. The map
 * constructor reads both through the WsmaProperty key constants and throws
 * IllegalArgumentException if either is absent. The int constructor builds those maps first, so
 * both paths share the checks. The getters rebuild maps from the fields, so their output can be
 * passed back into the map constructor.
 */
package com.veldefen.atas.framework.markets.studies.wsma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class WsmaSettings extends StudyDataSettings {
	public WsmaSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		super(WsmaProperty.getInstance(), parameters, series);

		// Unboxing waits for the null check, so a missing period gives IllegalArgumentException
		// rather than NullPointerException.
		Integer period = WsmaProperty.getInstance().getParameterValue(WsmaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + WsmaProperty.INPUT_PARAMETER_PERIOD + 
					" specified for study: " + WsmaProperty.getInstance().getStudyCode());
		}
		this.period = period.intValue();
		
		// Only the series' presence is checked, so an empty series passes.
		DoubleSeries sourceCloses = series.get(WsmaProperty.INPUT_SERIES_CLOSES);

		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + WsmaProperty.INPUT_SERIES_CLOSES +
					" specified for study: " + WsmaProperty.getInstance().getStudyCode());
		}
		
		this.sourceCloses = sourceCloses;
	}

	public WsmaSettings(int period, DoubleSeries sourceCloses) {
		this(buildInputParameters(period),
			 buildInputSeries(sourceCloses));
	}
	
	private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put(WsmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		
		return series;
	}

	/**
	 * Using the WsmaProperty constants keeps these keys identical to the ones the map constructor
	 * reads.
	 */
	private final static Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put(WsmaProperty.INPUT_PARAMETER_PERIOD, period);

		return parameters;
	}
	
	public final static WsmaSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		return new WsmaSettings(parameters, series);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on every call, so changes made by the caller never reach the stored
		// period.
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

	/**
	 * Delegates to the WSMA algorithm entry with the stored period, so the required point count
	 * follows the period alone.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.WSMA.getSourceMinimumPoints(period);
	}

	private final int period;
	private final DoubleSeries sourceCloses;
}
