/*
 * Holds the validated inputs for one displaced moving average: period, displacement and the close
 * series. Both constructors end in the map-based one, which reads each value through DmaProperty's
 * keys. It throws IllegalArgumentException if any value is missing, so a built object always has
 * all three set. The getters rebuild the maps from the fields on each call, and
 * getSourceMinimumPoints delegates to the DMA algorithm.
 */
package com.veldefen.atas.framework.markets.studies.dma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DmaSettings extends StudyDataSettings {

	private final int period;
	private final int displacement;

	private final DoubleSeries sourceCloses;

	public DmaSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(DmaProperty.getInstance(), inputParameters, inputSeries);

		// The value is read through DmaProperty, so the key and the Integer type match the
		// declared parameter.
		Integer period = DmaProperty.getInstance().getParameterValue(DmaProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + DmaProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + DmaProperty.getInstance().getStudyCode());
		} else {
			this.period = period.intValue();
		}
		
		// Displacement is required even though 0 is in range; a missing key is rejected rather
		// than given a default.
		Integer displacement = DmaProperty.getInstance().getParameterValue(DmaProperty.INPUT_PARAMETER_DISPLACEMENT, inputParameters, Integer.class);
		if (displacement == null) {
			throw new IllegalArgumentException("No value for paramer: " + DmaProperty.INPUT_PARAMETER_DISPLACEMENT + " specified for study: " + DmaProperty.getInstance().getStudyCode());
		} else {
			this.displacement = displacement.intValue();
		}
	
		// A missing or null closes entry is rejected below.
		sourceCloses = inputSeries.get(DmaProperty.INPUT_SERIES_CLOSES);
		
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + DmaProperty.INPUT_SERIES_CLOSES + " specified for study: " + DmaProperty.getInstance().getStudyCode());
		}
	}
	
	public DmaSettings(final int period, final int displacement, final DoubleSeries sourceCloses) {
		// Typed values are packed into maps, so the checks run only in the map constructor.
		this(buildInputParameters(period, displacement), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int period, final int displacement){
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// Both ints are autoboxed to Integer, the type the map constructor requests.
		inputParameters.put(DmaProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(DmaProperty.INPUT_PARAMETER_DISPLACEMENT, displacement);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses){
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(DmaProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	/**
	 * Always builds a new object; sharing of studies happens in Dma's cache.
	 */
	public static final DmaSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new DmaSettings(inputParameters, inputSeries);
	}


	public final int getDisplacement() {
		return displacement;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A fresh map is built on each call, so callers cannot change these settings through it.
		return buildInputParameters(period, displacement);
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

		// Returns period plus the absolute displacement, e.g. 14 and -7 give 21.
		return StudyAlgorithm.DMA.getSourceMinimumPoints(period, displacement);
	}
}
