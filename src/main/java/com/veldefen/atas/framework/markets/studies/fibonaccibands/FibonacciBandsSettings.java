/*
 * Holds and checks the inputs of the Fibonacci bands study. It reads the moving-average and ATR
 * periods from the parameter map and the highs, lows and closes from the series map. Construction
 * fails with IllegalArgumentException as soon as any of the five is missing, checking the periods
 * first and then the series. The map-returning getters rebuild fresh maps from the stored fields
 * on each call. The minimum point count comes from the FIBB algorithm's larger-period rule.
 */
package com.veldefen.atas.framework.markets.studies.fibonaccibands;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class FibonacciBandsSettings extends StudyDataSettings {
	/**
	 * Both periods are unboxed once at construction and do not change afterwards.
	 */
	private final int maPeriod;
	private final int atrPeriod;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	public FibonacciBandsSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(FibonacciBandsProperty.getInstance(), inputParameters, inputSeries);

		// A null result from the property's lookup stops construction before any series is read.
		final Integer maPeriodValue = FibonacciBandsProperty.getInstance().getParameterValue(FibonacciBandsProperty.INPUT_PARAMETER_MA_PERIOD, inputParameters, Integer.class);
		if (maPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + FibonacciBandsProperty.INPUT_PARAMETER_MA_PERIOD + " specified for study: "
					+ FibonacciBandsProperty.getInstance().getStudyCode());
		} else {
			maPeriod = maPeriodValue.intValue();
		}

		final Integer atrPeriodValue = FibonacciBandsProperty.getInstance().getParameterValue(FibonacciBandsProperty.INPUT_PARAMETER_ATR_PERIOD, inputParameters, Integer.class);
		if (atrPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + FibonacciBandsProperty.INPUT_PARAMETER_ATR_PERIOD + " specified for study: "
					+ FibonacciBandsProperty.getInstance().getStudyCode());
		} else {
			atrPeriod = atrPeriodValue.intValue();
		}

		// Series are taken straight from the caller's map with no length check. A null passed to
		// the convenience constructor also fails here.
		sourceHighs = inputSeries.get(FibonacciBandsProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + FibonacciBandsProperty.INPUT_SERIES_HIGHS + " specified for study: "
					+ FibonacciBandsProperty.getInstance().getStudyCode());
		}

		sourceLows = inputSeries.get(FibonacciBandsProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: " + FibonacciBandsProperty.INPUT_SERIES_LOWS + " specified for study: "
					+ FibonacciBandsProperty.getInstance().getStudyCode());
		}

		sourceCloses = inputSeries.get(FibonacciBandsProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + FibonacciBandsProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ FibonacciBandsProperty.getInstance().getStudyCode());
		}
	}

	public FibonacciBandsSettings(int maPeriod, int atrPeriod, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		// Builds the same maps the map-based constructor expects, so both construction paths go
		// through one set of checks.
		this(buildInputParameters(maPeriod, atrPeriod), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(int maPeriod, int atrPeriod) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		inputParameters.put(FibonacciBandsProperty.INPUT_PARAMETER_MA_PERIOD, Integer.valueOf(maPeriod));
		inputParameters.put(FibonacciBandsProperty.INPUT_PARAMETER_ATR_PERIOD, Integer.valueOf(atrPeriod));

		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();

		inputSeries.put(FibonacciBandsProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(FibonacciBandsProperty.INPUT_SERIES_LOWS, lows);
		inputSeries.put(FibonacciBandsProperty.INPUT_SERIES_CLOSES, closes);

		return inputSeries;
	}

	/**
	 * Always builds a new settings object. Sharing of study instances is left to the cache in
	 * FibonacciBands.
	 */
	public static final FibonacciBandsSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new FibonacciBandsSettings(inputParameters, inputSeries);
	}

	public final int getAtrPeriod() {
		return atrPeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new map on each call, so changes made by the caller do not reach these fields.
		return buildInputParameters(maPeriod, atrPeriod);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	public final int getMaPeriod() {
		return maPeriod;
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
		// Returns the larger of the two periods, so 14 and 20 give 20.
		return StudyAlgorithm.FIBB.getSourceMinimumPoints(maPeriod, atrPeriod);
	}
}
