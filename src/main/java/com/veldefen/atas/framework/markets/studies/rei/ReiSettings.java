/*
 * Validated input for one REI study: an integer period plus the source highs, lows and closes
 * series. The map constructor reads the period through ReiProperty and each series by its
 * ReiProperty name. It throws IllegalArgumentException for whichever is missing, checking in the
 * order period, highs, lows, closes. The positional constructor packs its arguments into the same
 * maps and delegates, so both paths share the checks. The getters rebuild fresh maps from the
 * stored fields. The minimum source length is delegated to StudyAlgorithm.REI with the period.
 */
package com.veldefen.atas.framework.markets.studies.rei;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ReiSettings extends StudyDataSettings {
	public static final ReiSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new ReiSettings(inputParameters, inputSeries);
	}
	
	/**
	 * Shared by the positional constructor and getInputParameters, so both produce a map under the
	 * same period key.
	 */
	private static final Map<String, Object> buildInputParameters(final int n) {
		final Map<String, Object> output = new HashMap<String, Object>();
		output.put(ReiProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(n));
		return output;
	}
	
	/**
	 * The keys match the names the map constructor reads back, so a map from here passes its
	 * lookups whenever the three series are non-null.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(
	                                                                   final DoubleSeries highs,
	                                                                   final DoubleSeries lows,
	                                                                   final DoubleSeries closes
	                                                                   ) {
		final Map<String, DoubleSeries> output = new HashMap<String, DoubleSeries>();
		output.put(ReiProperty.INPUT_SERIES_HIGHS, highs);
		output.put(ReiProperty.INPUT_SERIES_LOWS, lows);
		output.put(ReiProperty.INPUT_SERIES_CLOSES, closes);
	    return output;
    }
	
	private final int period;
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	
	public ReiSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
	    // super receives the maps before any check below runs, so whatever the base class does
	    // with them happens even if this constructor then throws.
	    super(ReiProperty.getInstance(), inputParameters, inputSeries);
	    final Integer value = ReiProperty.getInstance().getParameterValue(
	    		ReiProperty.INPUT_PARAMETER_PERIOD, inputParameters,
	            Integer.class);
	    // Without a period no settings object can exist. The message names the parameter and the
	    // study code.
	    if (value == null) {
	    	throw new IllegalArgumentException("No value for paramer: "
	    			+ ReiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + ReiProperty.getInstance().getStudyCode());
	    }
	    period = value.intValue();
	    // Each series is looked up by name. A missing key and a key mapped to null fail the same
	    // way.
	    sourceHighs = inputSeries.get(ReiProperty.INPUT_SERIES_HIGHS);
	    if (sourceHighs == null) {
	    	throw new IllegalArgumentException("No series: "
	    			+ ReiProperty.INPUT_SERIES_HIGHS + " specified for study: "
	    			+ ReiProperty.getInstance().getStudyCode());
	    }
	    sourceLows = inputSeries.get(ReiProperty.INPUT_SERIES_LOWS);
	    if (sourceLows == null) {
	    	throw new IllegalArgumentException("No series: "
	    			+ ReiProperty.INPUT_SERIES_LOWS + " specified for study: "
	    			+ ReiProperty.getInstance().getStudyCode());
	    }
	    sourceCloses = inputSeries.get(ReiProperty.INPUT_SERIES_CLOSES);
	    if (sourceCloses == null) {
	    	throw new IllegalArgumentException("No series: "
	    			+ ReiProperty.INPUT_SERIES_CLOSES + " specified for study: "
	    			+ ReiProperty.getInstance().getStudyCode());
	    }
    }
	
	public ReiSettings(final int n,
	                   final DoubleSeries highs,
	                   final DoubleSeries lows,
	                   final DoubleSeries closes) {
		// A null highs, lows or closes argument reaches the map constructor's checks and throws
		// there.
		this(buildInputParameters(n),
			 buildInputSeries(highs, lows, closes));
    }
	
	@Override
    public final Map<String, Object> getInputParameters() {
	    // A new HashMap is built on each call from the stored period, so editing the returned map
	    // does not change these settings.
	    return buildInputParameters(period);
    }
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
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
	    // The rule lives in the algorithm, so settings and algorithm agree on how many source
	    // points one value needs.
	    return StudyAlgorithm.REI.getSourceMinimumPoints(period);
    }
}
