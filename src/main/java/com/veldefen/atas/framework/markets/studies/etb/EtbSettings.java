/*
 * Holds the validated inputs of one ETB study: the integer period, the percent sf and the closes
 * series. The map constructor pulls each value out of the maps by the EtbProperty keys and throws
 * IllegalArgumentException if one is missing. The typed constructor packs its arguments into those
 * maps and delegates, so both routes share the same checks. getInputParameters and getInputSeries
 * build fresh maps from the fields on each call.
 */
package com.veldefen.atas.framework.markets.studies.etb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EtbSettings extends StudyDataSettings {

	private final int period;
	
	private final double sf;
	
	private final DoubleSeries sourceCloses;
	
	public EtbSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		super(EtbProperty.getInstance(), parameters, inputSeries);
		
		// Requested as Integer; a null result is rejected here so the int field is never unboxed
		// from null.
		final Integer inputPeriod = EtbProperty.getInstance().getParameterValue(EtbProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		
		if(inputPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + EtbProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EtbProperty.getInstance().getStudyCode());
		}
		
		this.period = inputPeriod;
		
		
		final Double inputSf = EtbProperty.getInstance().getParameterValue(EtbProperty.INPUT_PARAMETER_SF, parameters, Double.class);
		
		if(inputSf == null) {
			throw new IllegalArgumentException("No value for paramer: " + EtbProperty.INPUT_PARAMETER_SF + " specified for study: " + EtbProperty.getInstance().getStudyCode());
		}
		
		this.sf = inputSf;
		
		
		// Only the closes entry is read; other keys in inputSeries are not used by this class.
		final DoubleSeries inputSeriesCloses = inputSeries.get(EtbProperty.INPUT_SERIES_CLOSES);
		
		if(inputSeriesCloses == null) {
			throw new IllegalArgumentException("No series: " + EtbProperty.INPUT_SERIES_CLOSES + " specified for study: " + EtbProperty.getInstance().getStudyCode());
		}
		
		this.sourceCloses = inputSeriesCloses;
	}
	
	public EtbSettings(final int period,
			final double sf,
			final DoubleSeries sourceCloses) {
		
		// Routes through the map constructor so values given in code get the same validation as
		// values given in maps.
		this(buildInputParameters(period, sf), buildInputSeries(sourceCloses));
	}
	
	/**
	 * period and sf are boxed to Integer and Double, the types the map constructor asks for when
	 * it reads them back.
	 */
	private static final Map<String, Object> buildInputParameters(final int period, final double sf) {
		final Map<String, Object> inputParams = new HashMap<String, Object>();
		
		inputParams.put(EtbProperty.INPUT_PARAMETER_PERIOD, period);
		inputParams.put(EtbProperty.INPUT_PARAMETER_SF, sf);
		
		return inputParams;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(EtbProperty.INPUT_SERIES_CLOSES, sourceCloses);
		
		return inputSeries;
	}

	public static final EtbSettings getInstance(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
		return new EtbSettings(inputParams, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new map on each call, so changes to the result do not reach the final fields.
		return buildInputParameters(period, sf);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	
	@Override
	public final int getPeriod() {
		return period;
	}

	public final double getSf() {
		return sf;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Defers to the algorithm, which returns period whatever sf is.
		return StudyAlgorithm.ETB.getSourceMinimumPoints(period, sf);
	}
}
