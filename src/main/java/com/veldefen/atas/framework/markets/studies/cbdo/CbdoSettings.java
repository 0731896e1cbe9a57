/*
 * Holds the four periods and the closes series for one CBDO study and checks on construction that
 * each is present. The map constructor is the main path: the base class receives the property and
 * both maps, then each value is read back by its CbdoProperty key. The int constructor packs its
 * arguments into maps with the same keys and delegates. getInputParameters and getInputSeries
 * rebuild such maps from the fields, and Cbdo and its algorithm read the periods and closes
 * through the getters.
 */
package com.veldefen.atas.framework.markets.studies.cbdo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CbdoSettings extends StudyDataSettings {

	private final int rsiPeriod;
	private final int smaPeriod;
	private final int ema1Period;
	private final int ema2Period;
	
	private final DoubleSeries sourceCloses;
	
	public CbdoSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		
		super(CbdoProperty.getInstance(), inputParameters, inputSeries);
		
		// The value is requested as an Integer; when it is missing an IllegalArgumentException
		// names the key and the study code, and the same check repeats for the other three
		// periods.
		Integer tempRsiPeriod = CbdoProperty.getInstance().getParameterValue(CbdoProperty.INPUT_PARAMETER_RSI_PERIOD, inputParameters, Integer.class);
		if (tempRsiPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbdoProperty.INPUT_PARAMETER_RSI_PERIOD + " specified for study: " +  CbdoProperty.getInstance().getStudyCode());
		}
		// Unboxing happens only after the null check, so a missing value gets the message above
		// instead of a NullPointerException.
		this.rsiPeriod = tempRsiPeriod.intValue();
		
		Integer tempsmaPeriod = CbdoProperty.getInstance().getParameterValue(CbdoProperty.INPUT_PARAMETER_SMA_PERIOD, inputParameters, Integer.class);
		if (tempsmaPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbdoProperty.INPUT_PARAMETER_SMA_PERIOD + " specified for study: " +  CbdoProperty.getInstance().getStudyCode());
		}
		this.smaPeriod = tempsmaPeriod.intValue();
		
		Integer tempEma1Period = CbdoProperty.getInstance().getParameterValue(CbdoProperty.INPUT_PARAMETER_EMA1_PERIOD, inputParameters, Integer.class);
		if (tempEma1Period == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbdoProperty.INPUT_PARAMETER_EMA1_PERIOD + " specified for study: " +  CbdoProperty.getInstance().getStudyCode());
		}
		this.ema1Period = tempEma1Period.intValue();
		
		Integer tempEma2Period = CbdoProperty.getInstance().getParameterValue(CbdoProperty.INPUT_PARAMETER_EMA2_PERIOD, inputParameters, Integer.class);
		if (tempEma2Period == null) {
			throw new IllegalArgumentException("No value for paramer: " + CbdoProperty.INPUT_PARAMETER_EMA2_PERIOD + " specified for study: " +  CbdoProperty.getInstance().getStudyCode());
		}
		this.ema2Period = tempEma2Period.intValue();
		
		// The closes are read straight from the map, not through the property, and a missing
		// series throws like a missing period.
		sourceCloses = inputSeries.get(CbdoProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + CbdoProperty.INPUT_SERIES_CLOSES + " specified for study: " +  CbdoProperty.getInstance().getStudyCode());
		}
	}

	public CbdoSettings(
			final int rsiPeriod,
			final int smaPeriod,
			final int ema1Period,
			final int ema2Period,
			DoubleSeries sourceCloses) {
		// Boxes the ints into maps under the property keys, so the map constructor runs the same
		// checks; the values are not compared with the property's ranges here.
		this(buildInputParameters(rsiPeriod, smaPeriod, ema1Period, ema2Period),
				buildInputSeries(sourceCloses));
	}
	
	private static final Map<String, Object> buildInputParameters(
			final int rsiPeriod,
			final int smaPeriod,
			final int ema1Period,
			final int ema2Period) {
		
		// A new HashMap on every call, so a caller that changes the returned map does not touch
		// these fields.
		Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(CbdoProperty.INPUT_PARAMETER_RSI_PERIOD, rsiPeriod);
		inputParameters.put(CbdoProperty.INPUT_PARAMETER_SMA_PERIOD, smaPeriod);
		inputParameters.put(CbdoProperty.INPUT_PARAMETER_EMA1_PERIOD, ema1Period);
		inputParameters.put(CbdoProperty.INPUT_PARAMETER_EMA2_PERIOD, ema2Period);
		return inputParameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries inputCloses) {
		
		Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(CbdoProperty.INPUT_SERIES_CLOSES, inputCloses);
		return inputSeries;
	}
	
	/**
	 * Creates a new settings object on every call; nothing is cached at this level.
	 */
	public static final CbdoSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new CbdoSettings(inputParameters, inputSeries);
	}

	/**
	 * @return the ema1Period
	 */
	public final int getEma1Period() {
		return ema1Period;
	}

	/**
	 * @return the ema2Period
	 */
	public final int getEma2Period() {
		return ema2Period;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilds the parameter map from the fields, with the same keys the constructor read.
		return buildInputParameters(rsiPeriod,smaPeriod, ema1Period, ema2Period);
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
		// Delegates to the CBDO algorithm: periods 20, 9, 5 and 3 give 20 + 9 + 5 + 3 - 1 = 36
		// points.
		return StudyAlgorithm.CBDO.getSourceMinimumPoints(
			rsiPeriod,
			smaPeriod,
			ema1Period,
			ema2Period);
	}
}
