/*
 * Holds and validates one SSC configuration: period, factor and the highs, lows and closes series.
 * It accepts either name-keyed maps or direct values, which are first packed into such maps. The
 * map constructor reads each value through SscProperty and throws IllegalArgumentException on the
 * first missing one, so a built instance has all five. Ssc reads them through the getters, and the
 * map getters rebuild fresh maps from the stored fields.
 */
package com.veldefen.atas.framework.markets.studies.ssc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class SscSettings extends StudyDataSettings {

	public static final SscSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		return new SscSettings(parameters, inputSeries);
	}

	private static final Map<String, Object> buildInputParameters(final int ssc, final int factor) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(SscProperty.INPUT_PARAMETER_PERIOD, ssc);
		inputParameters.put(SscProperty.INPUT_PARAMETER_FACTOR, factor);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(SscProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(SscProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(SscProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	private final int		period;
	private final int		factor;
	private final DoubleSeries	sourceHighs;
	private final DoubleSeries	sourceLows;
	private final DoubleSeries	sourceCloses;

	public SscSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> inputSeries) {
		super(SscProperty.getInstance(), parameters, inputSeries);
		// Checks run in a fixed order: period, factor, highs, lows, closes. When several are
		// missing, only the first is named. The maps have already reached the superclass
		// constructor before any check runs.
		final Integer ssc = SscProperty.getInstance().getParameterValue(SscProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (ssc == null) throw new IllegalArgumentException("No value for paramer: " + SscProperty.INPUT_PARAMETER_PERIOD + " specified for study: "
				+ SscProperty.getInstance().getStudyCode());

		period = ssc.intValue();

		final Integer factor = SscProperty.getInstance().getParameterValue(SscProperty.INPUT_PARAMETER_FACTOR, parameters, Integer.class);
		if (factor == null) throw new IllegalArgumentException("No value for paramer: " + SscProperty.INPUT_PARAMETER_FACTOR + " specified for study: "
				+ SscProperty.getInstance().getStudyCode());
		this.factor = factor.intValue();

		// Series are found only under the SscProperty input names. A map holding three series
		// under other keys fails here.
		sourceHighs = inputSeries.get(SscProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) throw new IllegalArgumentException("No series: " + SscProperty.INPUT_SERIES_HIGHS + " specified for study: "
				+ SscProperty.getInstance().getStudyCode());

		sourceLows = inputSeries.get(SscProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) throw new IllegalArgumentException("No series: " + SscProperty.INPUT_SERIES_LOWS + " specified for study: "
				+ SscProperty.getInstance().getStudyCode());
		sourceCloses = inputSeries.get(SscProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) throw new IllegalArgumentException("No series: " + SscProperty.INPUT_SERIES_CLOSES + " specified for study: "
				+ SscProperty.getInstance().getStudyCode());

	}

	public SscSettings(int period, int factor, DoubleSeries sourceHighs, DoubleSeries sourceLows, DoubleSeries sourceCloses) {
		// Direct values are packed into the same maps the other constructor reads, so both
		// constructors share one validation path.
		this(buildInputParameters(period, factor), buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	public final int getFactor() {
		return factor;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Builds a new HashMap on every call, so editing the returned map does not change these
		// fields.
		return buildInputParameters(period, factor);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also a new map on every call, but it holds the same series references stored in this
		// object.
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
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
		// The larger of period and factor, so the defaults 20 and 15 give 20.
		return StudyAlgorithm.SSC.getSourceMinimumPoints(period, factor);
	}

}
