/*
 * Holds the checked inputs for one SMI study: the look-back, two smoothing and signal periods, and
 * the highs, lows and closes series. The typed constructor and getInstance both reach the
 * map-based constructor. It reads each value by its SmiProperty key in a fixed order and throws
 * IllegalArgumentException on the first one missing, so a partial map never yields an instance.
 * getInputParameters and getInputSeries build fresh maps from the stored fields on each call, and
 * getSourceMinimumPoints asks the SMI algorithm how much history these periods need.
 */
package com.veldefen.atas.framework.markets.studies.smi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class SmiSettings extends StudyDataSettings {
	/**
	 * All four periods are fixed at construction, and Smi derives its smoothing factors from them
	 * once.
	 */
	private final int period;
	private final int smoothPeriod1;
	private final int smoothPeriod2;
	private final int signalPeriod;

	/**
	 * The references from seriesIO are stored directly, so the settings read whatever the caller's
	 * series currently hold.
	 */
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	private static final Map<String, Object> buildInputParameters(int period, int smoothPeriod1, int smoothPeriod2, int signalPeriod) {
		final Map<String, Object> result = new HashMap<String, Object>();

		// Boxes each period so the map holds Integer values under the SmiProperty keys, the same
		// shape the map-based constructor reads.
		result.put(SmiProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		result.put(SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD1, Integer.valueOf(smoothPeriod1));
		result.put(SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD2, Integer.valueOf(smoothPeriod2));
		result.put(SmiProperty.INPUT_PARAMETER_SMOOTH_SIGNAL_PERIOD, Integer.valueOf(signalPeriod));

		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

		result.put(SmiProperty.INPUT_SERIES_HIGHS, sourceHighs);
		result.put(SmiProperty.INPUT_SERIES_LOWS, sourceLows);
		result.put(SmiProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return result;
	}

	public static final SmiSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> seriesIO) {
		return new SmiSettings(inputParameters, seriesIO);
	}

	public SmiSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> seriesIO) {
		// The base class receives the raw maps before any of the checks below run.
		super(SmiProperty.getInstance(), inputParameters, seriesIO);

		// One Integer variable is reused for all four lookups, so each null check has to follow
		// its own lookup before the variable is reassigned.
		Integer tempPeriod = SmiProperty.getInstance().getParameterValue(SmiProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);

		if (tempPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.period = tempPeriod.intValue();

		tempPeriod = SmiProperty.getInstance().getParameterValue(SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD1, inputParameters, Integer.class);

		if (tempPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD1 + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.smoothPeriod1 = tempPeriod.intValue();

		tempPeriod = SmiProperty.getInstance().getParameterValue(SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD2, inputParameters, Integer.class);

		if (tempPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmiProperty.INPUT_PARAMETER_SMOOTH_PERIOD2 + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.smoothPeriod2 = tempPeriod.intValue();

		tempPeriod = SmiProperty.getInstance().getParameterValue(SmiProperty.INPUT_PARAMETER_SMOOTH_SIGNAL_PERIOD, inputParameters, Integer.class);

		if (tempPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + SmiProperty.INPUT_PARAMETER_SMOOTH_SIGNAL_PERIOD + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.signalPeriod = tempPeriod.intValue();

		// Series are checked only after all four periods, so a missing period is reported even
		// when series are missing too.
		DoubleSeries tempSerie = seriesIO.get(SmiProperty.INPUT_SERIES_HIGHS);

		if (tempSerie == null) {
			throw new IllegalArgumentException("No series: " + SmiProperty.INPUT_SERIES_HIGHS + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.sourceHighs = tempSerie;

		tempSerie = seriesIO.get(SmiProperty.INPUT_SERIES_LOWS);

		if (tempSerie == null) {
			throw new IllegalArgumentException("No series: " + SmiProperty.INPUT_SERIES_LOWS + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.sourceLows = tempSerie;

		tempSerie = seriesIO.get(SmiProperty.INPUT_SERIES_CLOSES);

		if (tempSerie == null) {
			throw new IllegalArgumentException("No series: " + SmiProperty.INPUT_SERIES_CLOSES + " specified for study: " + SmiProperty.getInstance().getStudyCode());
		}

		this.sourceCloses = tempSerie;
	}

	public SmiSettings(int period, int smoothPeriod1, int smoothPeriod2, int signalPeriod, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		// Builds both maps from plain values and sends them through the same checks as map input.
		this(buildInputParameters(period, smoothPeriod1, smoothPeriod2, signalPeriod), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final int getSmoothPeriod1() {
		return smoothPeriod1;
	}

	public final int getSmoothPeriod2() {
		return smoothPeriod2;
	}

	public final int getSignalPeriod() {
		return signalPeriod;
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

	@Override
	public int getSourceMinimumPoints() {
		// With the defaults 13, 25, 2 and 9 this is 13 + 24 + 1 + 8 = 46 points.
		return StudyAlgorithm.SMI.getSourceMinimumPoints(period, smoothPeriod1, smoothPeriod2, signalPeriod);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period, smoothPeriod1, smoothPeriod2, signalPeriod);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Puts the three stored series back under their highs, lows and closes keys.
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}
}
