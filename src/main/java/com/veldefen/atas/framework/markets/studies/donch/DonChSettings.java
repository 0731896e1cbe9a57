/*
 * Holds and checks the parameters and source series of one channel study instance. The map
 * constructor reads period, extreme and margin through DonChProperty and the three source series
 * by key, and throws on any that is missing. The typed constructor first packs its arguments into
 * those same maps. The getters pass the values to DonCh and the algorithm, and the map getters
 * rebuild new maps from the fields.
 */
package com.veldefen.atas.framework.markets.studies.donch;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class DonChSettings extends StudyDataSettings {

	private final int period;
	private final int extreme;
	private final int margin;

	private final DoubleSeries sourceOpens;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	/**
	 * The base constructor receives the raw maps before any check in this constructor runs.
	 */
	public DonChSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(DonChProperty.getInstance(), inputParameters, inputSeries);
		// parameters
		final Integer periodValue = DonChProperty.getInstance().getParameterValue(DonChProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// Fails at once with a clear message rather than unboxing null, which would throw a less
		// helpful NullPointerException.
		if (periodValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + DonChProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}
		period = periodValue.intValue();

		final Integer extremeValue = DonChProperty.getInstance().getParameterValue(DonChProperty.INPUT_PARAMETER_EXTREME, inputParameters, Integer.class);
		if (extremeValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + DonChProperty.INPUT_PARAMETER_EXTREME + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}
		extreme = extremeValue.intValue();

		final Integer marginValue = DonChProperty.getInstance().getParameterValue(DonChProperty.INPUT_PARAMETER_MARGIN, inputParameters, Integer.class);
		if (marginValue == null) {
			throw new IllegalArgumentException("No value for paramer: " + DonChProperty.INPUT_PARAMETER_MARGIN + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}
		margin = marginValue.intValue();

		// sources
		sourceOpens = inputSeries.get(DonChProperty.INPUT_SERIES_OPENS);
		// Only presence is checked here; the series lengths are compared later by the algorithm.
		if (sourceOpens == null) {
			throw new IllegalArgumentException("No series: " + DonChProperty.INPUT_SERIES_OPENS + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}

		sourceHighs = inputSeries.get(DonChProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: " + DonChProperty.INPUT_SERIES_HIGHS + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}

		sourceLows = inputSeries.get(DonChProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: " + DonChProperty.INPUT_SERIES_LOWS + " specified for study: " + DonChProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * Boxes the ints and stores the series under the DonChProperty keys, so both constructors
	 * share one checking path.
	 */
	public DonChSettings(final int period, final int extreme, final int margin, final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		this(buildInputParameters(period, extreme, margin), buildInputSeries(sourceOpens, sourceHighs, sourceLows));
	}

	private static final Map<String, Object> buildInputParameters(final int period, final int extreme, final int margin) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put(DonChProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		map.put(DonChProperty.INPUT_PARAMETER_EXTREME, Integer.valueOf(extreme));
		map.put(DonChProperty.INPUT_PARAMETER_MARGIN, Integer.valueOf(margin));
		return map;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		final Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();
		map.put(DonChProperty.INPUT_SERIES_OPENS, sourceOpens);
		map.put(DonChProperty.INPUT_SERIES_HIGHS, sourceHighs);
		map.put(DonChProperty.INPUT_SERIES_LOWS, sourceLows);
		return map;
	}

	/**
	 * Builds a new settings object on every call; nothing is cached here.
	 */
	public static final DonChSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new DonChSettings(inputParameters, inputSeries);
	}

	public final int getExtreme() {
		return extreme;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new HashMap on each call, so changing it does not alter these settings; the
		// values are boxed from the final fields.
		return buildInputParameters(period, extreme, margin);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also a new map each time, but the series objects inside it are the same ones this
		// instance holds.
		return buildInputSeries(sourceOpens, sourceHighs, sourceLows);
	}

	public final int getMargin() {
		return margin;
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
		// Equals period for this algorithm, since extreme and margin are ignored there.
		return StudyAlgorithm.DONCH.getSourceMinimumPoints(period, extreme, margin);
	}

	public final DoubleSeries getSourceOpens() {
		return sourceOpens;
	}
}
