/*
 * Carries the validated inputs of one EVWMA study: the integer period and the closes and volumes
 * series. The map constructor looks each one up by the EvwmaProperty keys and throws
 * IllegalArgumentException naming the missing key. The typed constructor builds the two maps and
 * delegates, so every instance passes the same checks. The map accessors build new HashMaps from
 * the fields on each call, so edits to a returned map do not change this object.
 */
package com.veldefen.atas.framework.markets.studies.evwma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EvwmaSettings extends StudyDataSettings {

	private final int period;
	
	private final DoubleSeries sourceCloses;

	private final DoubleSeries sourceVolumes;

	public EvwmaSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		super(EvwmaProperty.getInstance(), parameters, inputSeries);
		
		// Requested as Integer; null is rejected here so the int field is never unboxed from null.
		final Integer inputPeriod = EvwmaProperty.getInstance().getParameterValue(EvwmaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		
		if(inputPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + EvwmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EvwmaProperty.getInstance().getStudyCode());
		}
		
		this.period = inputPeriod;
		
		
		// Both series are mandatory, and closes is checked before volumes, so a map lacking both
		// reports closes.
		final DoubleSeries inputSeriesCloses = inputSeries.get(EvwmaProperty.INPUT_SERIES_CLOSES);
		
		if(inputSeriesCloses == null) {
			throw new IllegalArgumentException("No series: " + EvwmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + EvwmaProperty.getInstance().getStudyCode());
		}
		
		this.sourceCloses = inputSeriesCloses;

		final DoubleSeries inputSeriesVolumes = inputSeries.get(EvwmaProperty.INPUT_SERIES_VOLUMES);
		
		if(inputSeriesVolumes == null) {
			throw new IllegalArgumentException("No series: " + EvwmaProperty.INPUT_SERIES_VOLUMES + " specified for study: " + EvwmaProperty.getInstance().getStudyCode());
		}
		
		this.sourceVolumes = inputSeriesVolumes;
	}
	
	public EvwmaSettings(final int period,
			final DoubleSeries sourceCloses, final DoubleSeries sourceVolumes) {
		
		// Routes through the map constructor so values given in code get the same validation as
		// values from maps.
		this(buildInputParameters(period), buildInputSeries(sourceCloses, sourceVolumes));
	}
	
	/**
	 * period is boxed to Integer, the type the map constructor reads back.
	 */
	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParams = new HashMap<String, Object>();
		
		inputParams.put(EvwmaProperty.INPUT_PARAMETER_PERIOD, period);
		
		return inputParams;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses,
			final DoubleSeries sourceVolumes) {
		
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(EvwmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		inputSeries.put(EvwmaProperty.INPUT_SERIES_VOLUMES, sourceVolumes);
		
		return inputSeries;
	}

	public static final EvwmaSettings getInstance(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
		return new EvwmaSettings(inputParams, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses, sourceVolumes);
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
		// The algorithm returns period, the same as getRequiredPoints, so the source needs at
		// least period points.
		return StudyAlgorithm.EVWMA.getSourceMinimumPoints(period);
	}

	public DoubleSeries getSourceVolumes() {
		return sourceVolumes;
	}
}
