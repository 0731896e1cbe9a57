/*
 * Holds the inputs of one P-Bands study: the period and the highs and lows series. The map
 * constructor pulls these values out of the parameter and series maps and rejects any that are
 * missing. The typed constructor first packs its arguments into such maps, so both paths run the
 * same checks. The getters rebuild fresh maps from the stored fields, and the minimum number of
 * source points comes from the PBANDS algorithm.
 */
package com.veldefen.atas.framework.markets.studies.pbands;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PBandsSettings extends StudyDataSettings {
	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PBandsProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(PBandsProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(PBandsProperty.INPUT_SERIES_LOWS, sourceLows);
		return inputSeries;
	}

	public static final PBandsSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new PBandsSettings(inputParameters, inputSeries);
	}

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	public PBandsSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(PBandsProperty.getInstance(), inputParameters, inputSeries);
		// A null result is treated as a missing period and fails construction with
		// IllegalArgumentException.
		Integer periodInput = PBandsProperty.getInstance().getParameterValue(PBandsProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodInput != null) {
			period = periodInput.intValue();
		} else {
			throw new IllegalArgumentException("No value for paramer: " + PBandsProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + PBandsProperty.getInstance().getStudyCode());
		}
		// Highs and lows are both required; an absent or null entry in inputSeries throws
		// IllegalArgumentException.
		sourceHighs = inputSeries.get(PBandsProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs != null) {

		} else {
			throw new IllegalArgumentException("No series: " + PBandsProperty.INPUT_SERIES_HIGHS + " specified for study: " + PBandsProperty.getInstance().getStudyCode());
		}
		sourceLows = inputSeries.get(PBandsProperty.INPUT_SERIES_LOWS);
		if (sourceLows != null) {

		} else {
			throw new IllegalArgumentException("No series: " + PBandsProperty.INPUT_SERIES_LOWS + " specified for study: " + PBandsProperty.getInstance().getStudyCode());
		}
	}

	public PBandsSettings(final int period, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new map, so changes a caller makes to it do not reach this object's
		// fields.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	public final DoubleSeries getSourceLows() {
		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Equals period + 1, e.g. 15 for the default period of 14.
		return StudyAlgorithm.PBANDS.getSourceMinimumPoints(period);
	}
}
