/*
 * Carries the CBCI inputs: six integer periods and the closes series, read and checked from
 * name-keyed maps. A second constructor builds those maps from plain values. The accessors feed
 * Cbci, which passes the values to StudyAlgorithm.CBCI, and an instance also serves as the key of
 * Cbci's instance cache. Both map getters rebuild fresh maps from the stored fields, and
 * getSourceMinimumPoints asks the algorithm how many closes the chosen periods need.
 */
package com.veldefen.atas.framework.markets.studies.cbci;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class CbciSettings extends StudyDataSettings {
	
	public static final CbciSettings getInstance(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		// No caching: each call builds new settings and runs the full set of checks.
		return new CbciSettings(inputParameters, inputSeries);
	}
	private final int rsiPeriod;
	private final int rsiMomPeriod;
	private final int rsiMaPeriod;
	
	private final int smaPeriod;
	private final int fastPeriod;
	private final int slowPeriod;
	
	private final DoubleSeries sourceCloses;
	
	public CbciSettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		// The superclass receives the raw maps first; the fields below are then read from the same
		// inputParameters map through CbciProperty.
		super(CbciProperty.getInstance(), inputParameters, inputSeries);
		
		final Integer rsiPeriodValue = CbciProperty.getInstance().getParameterValue(
				CbciProperty.INPUT_PARAMETER_RSI_PERIOD, inputParameters, Integer.class);
		// For each period, a null from getParameterValue throws IllegalArgumentException naming
		// the parameter and the study code. The checks run in field order, so the first missing
		// name is the one reported.
		if (rsiPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_RSI_PERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		rsiPeriod = rsiPeriodValue.intValue();
		
		final Integer rsiMomPeriodValue = CbciProperty.getInstance()
				.getParameterValue(CbciProperty.INPUT_PARAMETER_RSI_MOMPERIOD,
						inputParameters, Integer.class);
		if (rsiMomPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_RSI_MOMPERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		rsiMomPeriod = rsiMomPeriodValue.intValue();
		
		final Integer rsiMaPeriodValue = CbciProperty.getInstance()
				.getParameterValue(CbciProperty.INPUT_PARAMETER_RSI_MAPERIOD,
						inputParameters, Integer.class);
		if (rsiMaPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_RSI_MAPERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		rsiMaPeriod = rsiMaPeriodValue.intValue();
		
		final Integer smaPeriodValue = CbciProperty.getInstance().getParameterValue(
				CbciProperty.INPUT_PARAMETER_SMA_PERIOD, inputParameters, Integer.class);
		if (smaPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_SMA_PERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		smaPeriod = smaPeriodValue.intValue();
		
		final Integer fastPeriodValue = CbciProperty.getInstance().getParameterValue(
				CbciProperty.INPUT_PARAMETER_FAST_PERIOD, inputParameters, Integer.class);
		if (fastPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_FAST_PERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		fastPeriod = fastPeriodValue.intValue();
		
		final Integer slowPeriodValue = CbciProperty.getInstance().getParameterValue(
				CbciProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParameters, Integer.class);
		if (slowPeriodValue == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ CbciProperty.INPUT_PARAMETER_SLOW_PERIOD + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
		slowPeriod = slowPeriodValue.intValue();
		
		sourceCloses = inputSeries.get(CbciProperty.INPUT_SERIES_CLOSES);
		// A missing closes entry throws as well; a present series is kept as the same object the
		// map holds.
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: "
					+ CbciProperty.INPUT_SERIES_CLOSES + " specified for study: "
					+ CbciProperty.getInstance().getStudyCode());
		}
	}
	
	public CbciSettings(final int rsiPeriod, final int rsiMomPeriod,
			final int rsiMaPeriod, final int smaPeriod, final int fastPeriod,
			final int slowPeriod, final DoubleSeries closes) {
		// Goes through the map constructor so both paths share the same checks; a null closes is
		// stored in the HashMap as a null value, so the closes check throws.
		this(buildInputParameters(rsiPeriod, rsiMomPeriod, rsiMaPeriod, smaPeriod,
				fastPeriod, slowPeriod), buildInputSeries(closes));
	}
	
	private static final Map<String, Object> buildInputParameters(final int rsiPeriod,
			final int rsiMomPeriod, final int rsiMaPeriod, final int smaPeriod,
			final int fastPeriod, final int slowPeriod) {
		final Map<String, Object> result = new HashMap<>();
		
		result.put(CbciProperty.INPUT_PARAMETER_RSI_PERIOD, Integer.valueOf(rsiPeriod));
		result.put(CbciProperty.INPUT_PARAMETER_RSI_MOMPERIOD,
				Integer.valueOf(rsiMomPeriod));
		result.put(CbciProperty.INPUT_PARAMETER_RSI_MAPERIOD, Integer.valueOf(rsiMaPeriod));
		result.put(CbciProperty.INPUT_PARAMETER_SMA_PERIOD, Integer.valueOf(smaPeriod));
		result.put(CbciProperty.INPUT_PARAMETER_FAST_PERIOD, Integer.valueOf(fastPeriod));
		result.put(CbciProperty.INPUT_PARAMETER_SLOW_PERIOD, Integer.valueOf(slowPeriod));
		
		return result;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries closes) {
		final Map<String, DoubleSeries> result = new HashMap<>();
		
		result.put(CbciProperty.INPUT_SERIES_CLOSES, closes);
		
		return result;
	}
	
	public final int getFastPeriod() {
		return fastPeriod;
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new map on each call, so a caller may change it without affecting these
		// settings.
		return buildInputParameters(rsiPeriod, rsiMomPeriod, rsiMaPeriod, smaPeriod,
				fastPeriod, slowPeriod);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Also a new map on each call, but it holds the same closes series object.
		return buildInputSeries(sourceCloses);
	}
	
	public final int getRsiMaPeriod() {
		return rsiMaPeriod;
	}
	
	public final int getRsiMomPeriod() {
		return rsiMomPeriod;
	}
	
	public final int getRsiPeriod() {
		return rsiPeriod;
	}
	
	public final int getSlowPeriod() {
		return slowPeriod;
	}
	
	public final int getSmaPeriod() {
		return smaPeriod;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// With the default periods (14, 9, 3, 3, 13, 33) this is 56 closes.
		return StudyAlgorithm.CBCI.getSourceMinimumPoints(rsiPeriod, rsiMomPeriod,
				rsiMaPeriod, smaPeriod, fastPeriod, slowPeriod);
	}
}
