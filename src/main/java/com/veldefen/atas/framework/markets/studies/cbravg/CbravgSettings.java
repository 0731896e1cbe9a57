/*
 * Holds the RSI, EMA and SMA periods and the closes series for one CBRAVG study and checks on
 * construction that each is present. The map constructor passes the property and both maps to the
 * base class, then reads every value back by its CbravgProperty key. The int constructor packs its
 * arguments into maps with those keys and delegates. The getters feed Cbravg and its algorithm,
 * and getInputParameters and getInputSeries rebuild the maps from the fields.
 */
package com.veldefen.atas.framework.markets.studies.cbravg;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CbravgSettings extends StudyDataSettings {

	private final int rsiPeriod;
	private final int emaPeriod;
	private final int smaPeriod;
	
	private final DoubleSeries sourceCloses;
	
	public CbravgSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		
		super(CbravgProperty.getInstance(), inputParameters, inputSeries);
		
		// The value is requested as an Integer; when it is missing an IllegalArgumentException
		// names the key and the study code, and the same check repeats for the EMA and SMA periods
		// and the closes.
		Integer tempRsiPeriod = CbravgProperty.getInstance().getParameterValue(CbravgProperty.INPUT_PARAMETER_RSI_PERIOD, inputParameters, Integer.class);
		if (tempRsiPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbravgProperty.INPUT_PARAMETER_RSI_PERIOD + " specified for study: " +  CbravgProperty.getInstance().getStudyCode());
		}
		this.rsiPeriod = tempRsiPeriod.intValue();
		
		Integer tempEmaPeriod = CbravgProperty.getInstance().getParameterValue(CbravgProperty.INPUT_PARAMETER_EMA_PERIOD, inputParameters, Integer.class);
		if (tempEmaPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbravgProperty.INPUT_PARAMETER_EMA_PERIOD + " specified for study: " +  CbravgProperty.getInstance().getStudyCode());
		}
		// Assigned by auto-unboxing; the null check above keeps this from throwing a
		// NullPointerException.
		this.emaPeriod = tempEmaPeriod;
		
		Integer tempSmaPeriod = CbravgProperty.getInstance().getParameterValue(CbravgProperty.INPUT_PARAMETER_SMA_PERIOD, inputParameters, Integer.class);
		if (tempSmaPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbravgProperty.INPUT_PARAMETER_SMA_PERIOD + " specified for study: " +  CbravgProperty.getInstance().getStudyCode());
		}
		this.smaPeriod = tempSmaPeriod;
		
		// The closes come straight from the map, not through the property.
		sourceCloses = inputSeries.get(CbravgProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + CbravgProperty.INPUT_SERIES_CLOSES + " specified for study: " +  CbravgProperty.getInstance().getStudyCode());
		}
	}

	public CbravgSettings(
			final int rsiPeriod,
			final int emaPeriod,
			final int smaPeriod,
			DoubleSeries sourceCloses) {
		// Boxes the ints into maps under the property keys, so the map constructor runs the same
		// checks; the values are not compared with the property's ranges here.
		this(buildInputParameters(rsiPeriod, emaPeriod, smaPeriod),
				buildInputSeries(sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(
			final int rsiPeriod,
			final int emaPeriod,
			final int smaPeriod) {
		
		// A new HashMap on every call, so a caller that changes the returned map does not touch
		// these fields.
		Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(CbravgProperty.INPUT_PARAMETER_RSI_PERIOD, rsiPeriod);
		inputParameters.put(CbravgProperty.INPUT_PARAMETER_EMA_PERIOD, emaPeriod);
		inputParameters.put(CbravgProperty.INPUT_PARAMETER_SMA_PERIOD, smaPeriod);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries inputCloses) {
		
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(CbravgProperty.INPUT_SERIES_CLOSES, inputCloses);
		return inputSeries;
	}
	
	public static final CbravgSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		// Creates a new settings object on every call; nothing is cached at this level.
		return new CbravgSettings(inputParameters, inputSeries);
	}

	/**
	 * @return the emaPeriod
	 */
	public final int getEmaPeriod() {
		return emaPeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(rsiPeriod, emaPeriod, smaPeriod);
	}
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	/**
	 * @return the rsiPeriod
	 */
	public final int getRsiPeriod() {
		return rsiPeriod;
	}
	/**
	 * @return the smaPeriod
	 */
	public final int getSmaPeriod() {
		return smaPeriod;
	}

	/**
	 * @return the sourceCloses
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the CBRAVG algorithm; periods 14, 9 and 45 ask for 59 source points.
		return StudyAlgorithm.CBRAVG.getSourceMinimumPoints(
			rsiPeriod,
			emaPeriod,
			smaPeriod);
	}
}
