/*
 * Holds the inputs of the Renko study: one pip size and four source series for highs, lows, closes
 * and volumes. Both constructors end in the map-based one. It hands the maps to the base settings,
 * then pulls out and checks each value, so a settings object exists only with all five inputs
 * present. getInputParameters and getInputSeries rebuild maps from the fields on every call, so
 * they mirror the current state, including a pip size changed later through setPipSize.
 */
package com.veldefen.atas.framework.markets.studies.renko;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class RenkoSettings extends StudyDataSettings {
	/**
	 * Not final, unlike the series, so setPipSize can change it after construction;
	 * getInputParameters reads it again on every call.
	 */
	private double pipSize;

	private final DoubleSeries sourceHighs;
	
	private final DoubleSeries sourceLows;
	
	private final DoubleSeries sourceCloses;
	
	private final DoubleSeries sourceVolumes;
	
	public RenkoSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(RenkoProperty.getInstance(), inputParameters, inputSeries);
		
		// Looked up as a Double; a null result stops construction here, before any series is read.
		final Double pipSizeParameter = RenkoProperty.getInstance().getParameterValue("pipSize", inputParameters, Double.class);
		if (pipSizeParameter == null) {
			throw new IllegalArgumentException("No value for paramer: pipSize specified for study: " + RenkoProperty.getInstance().getStudyCode());
		}
		this.pipSize = pipSizeParameter;

		// The series are checked in the order highs, lows, closes, volumes, so the exception names
		// the first missing one in that order.
		this.sourceHighs = inputSeries.get("highs");
		if (this.sourceHighs == null) {
			throw new IllegalArgumentException("No series: highs specified for study: " + RenkoProperty.getInstance().getStudyCode());
		}
		
		this.sourceLows = inputSeries.get("lows");
		if (this.sourceLows == null) {
			throw new IllegalArgumentException("No series: lows specified for study: " + RenkoProperty.getInstance().getStudyCode());
		}
		
		this.sourceCloses = inputSeries.get("closes");
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: closes specified for study: " + RenkoProperty.getInstance().getStudyCode());
		}
		
		this.sourceVolumes = inputSeries.get("volumes");
		if (this.sourceVolumes == null) {
			throw new IllegalArgumentException("No series: volumes specified for study: " + RenkoProperty.getInstance().getStudyCode());
		}
	}
	
	public RenkoSettings(final double pipSize, final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
			final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {
		// The double pipSize is boxed into the map and read back through the same lookup, so both
		// constructors share one set of checks; a null series argument still ends in
		// IllegalArgumentException.
		this (buildInputParameters(pipSize), buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes));
	}
	
	private static final Map<String, Object> buildInputParameters(final double pipSize) {
		final Map<String, Object> result = new HashMap<String, Object>();
	
		result.put("pipSize", pipSize);
		
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>(); 
		
		result.put("highs", sourceHighs);
		result.put("lows", sourceLows);
		result.put("closes", sourceCloses);
		result.put("volumes", sourceVolumes);
		
		return result;
	}
	
	public static final RenkoSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new RenkoSettings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.pipSize);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses, this.sourceVolumes);
	}

	public final double getPipSize() {
		return pipSize;
	}

	@Override
	public int getRequiredPeriod() {
		return this.sourceCloses.length();
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.RENKO.getSourceMinimumPoints();
	}
	
	public final DoubleSeries getSourceVolumes() {
		return sourceVolumes;
	}

	public final void setPipSize(final double pipSize) {
		this.pipSize = pipSize;
	}
}
