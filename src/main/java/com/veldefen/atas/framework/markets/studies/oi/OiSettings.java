/*
 * Holds the one open interest source series, checked at construction, and returns it directly or
 * inside a new single-entry map. Parameters are always a new empty map, and the minimum source
 * size comes from StudyAlgorithm.OI with no period.
 */
package com.veldefen.atas.framework.markets.studies.oi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class OiSettings extends StudyDataSettings {
	
	private final DoubleSeries sourceOpenInterests;
	
	public OiSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		
		super(OiProperty.getInstance(), parameters, series);
		
		// A missing key or a null series, as from OiSettings(null), throws
		// IllegalArgumentException naming "openInterests" and the study code.
		sourceOpenInterests = series.get(OiProperty.INPUT_SERIES_OPEN_INTERESTS);
		
		if (sourceOpenInterests == null) {
			
			throw new IllegalArgumentException("No series: " + OiProperty.INPUT_SERIES_OPEN_INTERESTS +
					" specified for study: " + OiProperty.getInstance().getStudyCode());
		}
	}
	
	public OiSettings(DoubleSeries sourceOpenInterests) {
		
		this(buildInputParameters(), buildInputSeries(sourceOpenInterests));
	}
	
	private static final Map<String, Object> buildInputParameters() {
		
		return new HashMap<String, Object>();
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries openinterests) {
		
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(OiProperty.INPUT_SERIES_OPEN_INTERESTS, openinterests);
		
		return inputSeries;
	}
	
	/**
	 * Builds a new settings object on every call.
	 */
	public static final OiSettings getInstance(Map<String, Object> parameters,
			Map<String, DoubleSeries> series) {
		
		return new OiSettings(parameters, series);
	}
	
	@Override
	public Map<String, Object> getInputParameters() {
		
		return buildInputParameters();
	}
	
	@Override
	public Map<String, DoubleSeries> getInputSeries() {
		
		// Built fresh on each call, so edits to the returned map do not reach the stored series.
		return buildInputSeries(sourceOpenInterests);
	}
	
	@Override
	public int getSourceMinimumPoints() {
		
		return StudyAlgorithm.OI.getSourceMinimumPoints();
	}
	
	public DoubleSeries getSourceOpenInterests() {
		
		return sourceOpenInterests;
	}
}
