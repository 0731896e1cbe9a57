/*
 * Holds and checks the inputs of one TMA bands computation: a period and the highs, lows and
 * closes series. The four-argument constructor packs its values into maps and delegates to the
 * map-based constructor. That constructor hands the maps to the base class and then extracts each
 * value. Getters rebuild fresh maps from the fields, so their keys match those the constructor
 * read, and changes to a returned map do not reach this object.
 */
package com.veldefen.atas.framework.markets.studies.tmab;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TmabSettings extends StudyDataSettings {

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(TmabProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(TmabProperty.INPUT_SERIES_HIGHS, sourceHighs);
		result.put(TmabProperty.INPUT_SERIES_LOWS, sourceLows);
		result.put(TmabProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return result;
	}

	public static final TmabSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new TmabSettings(inputParameters, inputSeries);
	}

	public TmabSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(TmabProperty.getInstance(), inputParameters, inputSeries);
		// A null from getParameterValue means there is no usable period, and construction fails at
		// once.
		final Integer periodInputParameterValue = TmabProperty.getInstance().getParameterValue(TmabProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodInputParameterValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + TmabProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + TmabProperty.getInstance().getStudyCode());
		}
		this.period = periodInputParameterValue;
		// Series are checked in highs, lows, closes order, so when several are missing the
		// exception names the first of them.
		this.sourceHighs = inputSeries.get(TmabProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + TmabProperty.INPUT_SERIES_HIGHS + " specified for study: " + TmabProperty.getInstance().getStudyCode());
		}
		this.sourceLows = inputSeries.get(TmabProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) {
			throw new IllegalArgumentException("No series: " + TmabProperty.INPUT_SERIES_LOWS + " specified for study: " + TmabProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = inputSeries.get(TmabProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + TmabProperty.INPUT_SERIES_CLOSES + " specified for study: " + TmabProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * Convenience path for callers holding plain values; validation still runs in the map-based
	 * constructor.
	 */
	public TmabSettings(final int period, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}
	
	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}
	
	/**
	 * Delegates to the bands algorithm, which needs 2*period-1 points, for example 19 for period
	 * 10.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.TMAB.getSourceMinimumPoints(period);
	}

}
