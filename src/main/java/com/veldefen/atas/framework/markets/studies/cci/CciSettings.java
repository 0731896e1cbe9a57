/*
 * Holds the checked inputs of one cci study: the period and the closes, highs and lows series.
 * Both constructors end in the map-based one, which reads each value through CciProperty and
 * throws IllegalArgumentException naming the first missing item. The getters rebuild fresh maps
 * from the stored fields, so a caller editing a returned map leaves these settings unchanged.
 */
package com.veldefen.atas.framework.markets.studies.cci;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "unused", "boxing" })
public class CciSettings extends StudyDataSettings {

	// Creates a new object on every call; caching of study data is done by Cci.
	public static final CciSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new CciSettings(inputParameters, inputSeries);
	}

	// Autoboxing stores period as Integer, the type the constructor asks for when reading it back.
	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(CciProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	// All three series go into one map under the keys the constructor looks up.
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(CciProperty.INPUT_SERIES_CLOSES, closes);
		result.put(CciProperty.INPUT_SERIES_HIGHS, highs);
		result.put(CciProperty.INPUT_SERIES_LOWS, lows);
		return result;
	}

	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	public CciSettings(final int period, final DoubleSeries closes, final DoubleSeries highs, final DoubleSeries lows) {
		// Wraps the typed values into maps so that both constructors share one validation path.
		this(buildInputParameters(period), buildInputSeries(closes, highs, lows));
	}

	public CciSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The base class receives the raw maps before any of the checks below run.
		super(CciProperty.getInstance(), inputParameters, inputSeries);

		// Checked in the order period, highs, lows, closes; the first missing value stops
		// construction.
		final Integer periodObject = CciProperty.getInstance().getParameterValue(CciProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodObject == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No value for paramer: ")
					.append(CciProperty.INPUT_PARAMETER_PERIOD)
					.append(" specified for study: ")
					.append(CciProperty.getInstance().getStudyCode())
					.toString());
		}
		// Unboxing comes after the null check, so a missing period raises IllegalArgumentException
		// rather than NullPointerException.
		period = periodObject;

		// A key absent from the map and a key mapped to null both fail this check.
		sourceHighs = inputSeries.get(CciProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No series: ")
					.append(CciProperty.INPUT_SERIES_HIGHS)
					.append(" specified for study: ")
					.append(CciProperty.getInstance().getStudyCode())
					.toString());
		}

		sourceLows = inputSeries.get(CciProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No series: ")
					.append(CciProperty.INPUT_SERIES_LOWS)
					.append(" specified for study: ")
					.append(CciProperty.getInstance().getStudyCode())
					.toString());
		}

		sourceCloses = inputSeries.get(CciProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No series: ")
					.append(CciProperty.INPUT_SERIES_CLOSES)
					.append(" specified for study: ")
					.append(CciProperty.getInstance().getStudyCode())
					.toString());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map on each call, built from the stored period rather than the map passed in.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Rebuilt from the stored fields, so the returned map holds the same three series the
		// constructor checked.
		return buildInputSeries(sourceCloses, sourceHighs, sourceLows);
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
		// Delegates to the algorithm, which needs as many bars as the period, so a period of 20
		// requires 20 bars.
		return StudyAlgorithm.CCI.getRequiredPoints(period);
	}
}
