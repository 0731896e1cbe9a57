/*
 * Holds the checked inputs of one cc study: alpha, period and the closes series. Both constructors
 * end in the map-based one, which reads each value through CcProperty and throws
 * IllegalArgumentException naming the first missing item. The getters rebuild fresh maps from the
 * stored fields, so a caller editing a returned map leaves these settings unchanged.
 */
package com.veldefen.atas.framework.markets.studies.cc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "unused", "boxing" })
public class CcSettings extends StudyDataSettings {

	// Creates a new object on every call; any caching of study data happens in Cc, not here.
	public static final CcSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new CcSettings(inputParameters, inputSeries);
	}

	// Autoboxing stores alpha as Double and period as Integer, the types the constructor asks for
	// when it reads them back.
	private static final Map<String, Object> buildInputParameters(final double alpha, final int period) {
		final Map<String, Object> result = new HashMap<String, Object>();
		result.put(CcProperty.INPUT_PARAMETER_ALPHA, alpha);
		result.put(CcProperty.INPUT_PARAMETER_PERIOD, period);
		return result;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries closes) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put(CcProperty.INPUT_SERIES_CLOSES, closes);
		return result;
	}

	private final double alpha;
	private final int period;
	private final DoubleSeries sourceCloses;

	public final double getAlpha() {
		return alpha;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map on each call, built from the stored fields rather than from the map passed in.
		return buildInputParameters(alpha, period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	// Delegates to the algorithm, which returns 4 whatever alpha and period are.
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.CC.getSourceMinimumPoints(alpha, period);
	}

	public CcSettings(final double alpha, final int period, final DoubleSeries closes) {
		// Wraps the typed values into maps so that both constructors share one validation path.
		this(buildInputParameters(alpha, period), buildInputSeries(closes));
	}

	public CcSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The base class receives the raw maps before any of the checks below run.
		super(CcProperty.getInstance(), inputParameters, inputSeries);

		// Checked in the order alpha, period, closes; the first missing value stops construction.
		final Double alphaObject = CcProperty.getInstance().getParameterValue(CcProperty.INPUT_PARAMETER_ALPHA, inputParameters, Double.class);
		if (alphaObject == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No value for paramer: ")
					.append(CcProperty.INPUT_PARAMETER_ALPHA)
					.append(" specified for study: ")
					.append(CcProperty.getInstance().getStudyCode())
					.toString());
		}
		// Unboxing comes after the null check, so a missing alpha raises IllegalArgumentException
		// rather than NullPointerException.
		alpha = alphaObject;

		final Integer periodObject = CcProperty.getInstance().getParameterValue(CcProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodObject == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No value for paramer: ")
					.append(CcProperty.INPUT_PARAMETER_PERIOD)
					.append(" specified for study: ")
					.append(CcProperty.getInstance().getStudyCode())
					.toString());
		}
		period = periodObject;

		// A key absent from the map and a key mapped to null both fail this check.
		sourceCloses = inputSeries.get(CcProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException(new StringBuilder(512)
					.append("No series: ")
					.append(CcProperty.INPUT_SERIES_CLOSES)
					.append(" specified for study: ")
					.append(CcProperty.getInstance().getStudyCode())
					.toString());
		}
	}
}
