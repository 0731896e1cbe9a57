/*
 * Holds the two input series of a PVT study, keyed by the PvtProperty names, and checks that both
 * are present. The constructor hands the maps to the base class with the PvtProperty singleton
 * before reading them back into fields. The getters rebuild fresh maps from those fields.
 */
package com.veldefen.atas.framework.markets.studies.pvt;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * <b>Price Volume Trend</b> settings
 */
public class PvtSettings extends StudyDataSettings {
	
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;
	
	/**
	 * @param closes
	 * @param volumes
	 */
	public PvtSettings(DoubleSeries closes, DoubleSeries volumes) {
		// Null closes or volumes are not checked here; they reach the map-based constructor and
		// make it throw IllegalArgumentException.
		this(buildInputParameters(), buildInputSeries(closes, volumes));
	}
	
	private static final Map<String, Object> buildInputParameters() {
		return new HashMap<String, Object>(0);
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes, DoubleSeries volumes) {
		Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>(2);
		series.put(PvtProperty.INPUT_SERIES_CLOSES, closes);
		series.put(PvtProperty.INPUT_SERIES_VOLUMES, volumes);
		return series;
	}
	
	/**
	 * @param parameters
	 * @param series
	 * @return an instance of this class built with the specified parameters
	 */
	public static final PvtSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		return new PvtSettings(parameters, series);
	}
	
	public PvtSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		super(PvtProperty.getInstance(), parameters, series);
		// A missing key and a key mapped to null both come back null and are rejected, though the
		// base constructor has already received the maps by then.
		this.sourceCloses = series.get(PvtProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + PvtProperty.INPUT_SERIES_CLOSES + " specified for study: " + PvtProperty.getInstance().getStudyCode());
		}
		this.sourceVolumes = series.get(PvtProperty.INPUT_SERIES_VOLUMES);
		if (this.sourceVolumes == null) {
			throw new IllegalArgumentException("No series: " + PvtProperty.INPUT_SERIES_VOLUMES + " specified for study: " + PvtProperty.getInstance().getStudyCode());
		}
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new empty map on each call, since PVT has no parameters.
		return buildInputParameters();
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Each call builds a new map, so callers changing it leave these settings untouched.
		return buildInputSeries(sourceCloses, sourceVolumes);
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.PVT.getSourceMinimumPoints();
	}
	
	public final DoubleSeries getSourceVolumes() {
		return sourceVolumes;
	}
}
