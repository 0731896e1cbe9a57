/*
 * Holds the four price and volume series for one accumulation/distribution study. They are pulled
 * by name from a series map and checked for presence at construction. The convenience constructor
 * packs series passed directly into such a map, and getInputSeries rebuilds an equivalent map from
 * the stored fields, so the settings can be recreated from their own output. The study takes no
 * parameters, so its parameter map is always empty.
 */
package com.veldefen.atas.framework.markets.studies.ad;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AdSettings extends StudyDataSettings {

	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;

	public AdSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		// The maps go to the superclass first, and missing series are detected only afterwards.
		super(AdProperty.getInstance(), parameters, series);
		this.sourceHighs = series.get(AdProperty.INPUT_SERIES_HIGHS);
		if(this.sourceHighs==null){
			throw new IllegalArgumentException("No series: "+AdProperty.INPUT_SERIES_HIGHS+" specified for study: "+AdProperty.getInstance().getStudyCode());
		}
		this.sourceLows = series.get(AdProperty.INPUT_SERIES_LOWS);
		if(this.sourceLows==null){
			throw new IllegalArgumentException("No series: "+AdProperty.INPUT_SERIES_LOWS+" specified for study: "+AdProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = series.get(AdProperty.INPUT_SERIES_CLOSES);
		if(this.sourceCloses==null){
			throw new IllegalArgumentException("No series: "+AdProperty.INPUT_SERIES_CLOSES+" specified for study: "+AdProperty.getInstance().getStudyCode());
		}
		this.sourceVolumes = series.get(AdProperty.INPUT_SERIES_VOLUMES);
		// Each check rejects a missing entry with IllegalArgumentException before the study can be
		// built, so no getter in this class returns null for highs, lows, closes or volumes.
		if(this.sourceVolumes==null){
			throw new IllegalArgumentException("No series: "+AdProperty.INPUT_SERIES_VOLUMES+" specified for study: "+AdProperty.getInstance().getStudyCode());
		}
	}

	public AdSettings(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes) {
		// A null argument reaches the map as a null value, and the main constructor then rejects
		// it with IllegalArgumentException.
		this(buildInputParameters(), buildInputSeries(closes, highs, lows, volumes));
	}

	private static final Map<String, Object> buildInputParameters(){
		// A new empty map on each call, because the study has no parameters.
		return new HashMap<String, Object>();
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries volumes){
		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
		series.put(AdProperty.INPUT_SERIES_CLOSES, closes);
		series.put(AdProperty.INPUT_SERIES_HIGHS, highs);
		series.put(AdProperty.INPUT_SERIES_LOWS, lows);
		series.put(AdProperty.INPUT_SERIES_VOLUMES, volumes);
		return series;
	}

	public static final AdSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		return new AdSettings(parameters, series);
	}

	@Override
	public final Map<String, Object> getInputParameters(){
		return buildInputParameters();
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries(){
		// Built fresh on each call from the stored series, using the same keys the constructor
		// reads, so passing it back to the main constructor succeeds.
		return buildInputSeries(sourceCloses, sourceHighs, sourceLows, sourceVolumes);
	}

	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	public final DoubleSeries getSourceVolumes() {
		return sourceVolumes;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to StudyAlgorithm.AD instead of keeping its own count.
		return StudyAlgorithm.AD.getSourceMinimumPoints();
	}
}
