/*
 * Carries the four source series for the VF study, which has no numeric parameters. The map
 * constructor reads each series by its VfProperty key. It throws IllegalArgumentException naming
 * the first missing series, checking highs, lows, closes, then volumes. The series constructor
 * packs its arguments into such a map and delegates to it. getInputParameters and getInputSeries
 * build new maps from the stored fields on each call, using the keys the map constructor reads.
 */
package com.veldefen.atas.framework.markets.studies.vf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class VfSettings extends StudyDataSettings {
	
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;
	
	public VfSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(VfProperty.getInstance(), inputParameters, inputSeries);
		
		/*
		 * 
		 * Unpack input sources
		 */
		this.sourceHighs = inputSeries.get(VfProperty.INPUT_SERIES_HIGHS);
		// A key mapped to null fails the same way as an absent key.
		if (this.sourceHighs == null) throw new IllegalArgumentException("No series: " + VfProperty.INPUT_SERIES_HIGHS + " specified for study: " + VfProperty.getInstance().getStudyCode());
		
		this.sourceLows = inputSeries.get(VfProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) throw new IllegalArgumentException("No series: " + VfProperty.INPUT_SERIES_LOWS + " specified for study: " + VfProperty.getInstance().getStudyCode());
		
		this.sourceCloses = inputSeries.get(VfProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) throw new IllegalArgumentException("No series: " + VfProperty.INPUT_SERIES_CLOSES + " specified for study: " + VfProperty.getInstance().getStudyCode());
		
		this.sourceVolumes = inputSeries.get(VfProperty.INPUT_SERIES_VOLUMES);
		if (this.sourceVolumes == null) throw new IllegalArgumentException("No series: " + VfProperty.INPUT_SERIES_VOLUMES + " specified for study: " + VfProperty.getInstance().getStudyCode());
	}
	
	/**
	 * Any null argument here ends in the exception thrown by the map constructor.
	 */
	public VfSettings(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {this(VfSettings.buildInputParameters(), VfSettings.buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes)); }
	
	/*
	 * Build inputs parameters
	 */
	private static final Map<String, Object> buildInputParameters() {
		// Returns a new empty map on each call, since the study takes no parameters.
		return new HashMap<String, Object>();
	}
	
	/*
	 * Build inputs series
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {
		// Uses the same keys the map constructor reads, so with four non-null arguments its output
		// passes those null checks.
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(VfProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(VfProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(VfProperty.INPUT_SERIES_CLOSES, sourceCloses);
		inputSeries.put(VfProperty.INPUT_SERIES_VOLUMES, sourceVolumes);
		
		return inputSeries;
	}
	
	/**
	 * Constructs a new object on every call and does no caching of its own.
	 */
	public static final VfSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) { return new VfSettings(inputParameters, inputSeries); }
	
	@Override public final Map<String, Object> getInputParameters() { return VfSettings.buildInputParameters(); }
	
	@Override public final Map<String, DoubleSeries> getInputSeries() { return VfSettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses, this.sourceVolumes); }

	public final DoubleSeries getSourceCloses() { return this.sourceCloses; }
	
	public final DoubleSeries getSourceHighs() { return this.sourceHighs; }
	
	public final DoubleSeries getSourceLows() { return this.sourceLows; }	
	
	/**
	 * Delegates to the VF algorithm, which asks for 1 point.
	 */
	@Override public int getSourceMinimumPoints() { return StudyAlgorithm.VF.getSourceMinimumPoints(); }
	
	public final DoubleSeries getSourceVolumes() { return this.sourceVolumes; }
	
}
