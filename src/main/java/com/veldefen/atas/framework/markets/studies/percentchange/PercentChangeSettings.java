/*
 * Holds the period and closes series for one percent change study. Callers either pass parameter
 * and series maps, which the map constructor validates, or pass typed values that the second
 * constructor wraps into maps before the same checks run. The getters rebuild maps from the stored
 * fields, and the minimum point count comes from PCT_CHANGE.
 */
package com.veldefen.atas.framework.markets.studies.percentchange;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PercentChangeSettings extends StudyDataSettings {

	public static final PercentChangeSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		return new PercentChangeSettings(inputParameters, inputSeries);
	}

	private static final Map<String, Object> buildInputParameters(final int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PercentChangeProperty.INPUT_PARAMETER_PERIOD, period);
		return inputParameters;
	}

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
        final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(PercentChangeProperty.INPUT_SERIES_CLOSES, sourceCloses);
        return inputSeries;
    }


	private final int period;

    private final DoubleSeries sourceCloses;


	public PercentChangeSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(PercentChangeProperty.getInstance(), inputParameters, inputSeries);
		// If the property returns null for the period, construction fails with
		// IllegalArgumentException.
		Integer periodInput = PercentChangeProperty.getInstance().getParameterValue(PercentChangeProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (periodInput != null) {
			period = periodInput.intValue();
		} else {
			throw new IllegalArgumentException("No value for paramer: "+ PercentChangeProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + PercentChangeProperty.getInstance().getStudyCode());
		}

        sourceCloses = inputSeries.get(PercentChangeProperty.INPUT_SERIES_CLOSES);
        // A missing or null closes entry also throws IllegalArgumentException.
        if (sourceCloses == null){
            throw new IllegalArgumentException("No series: "+ PercentChangeProperty.INPUT_SERIES_CLOSES + " specified for study: " + PercentChangeProperty.getInstance().getStudyCode());
        }
    }


    public PercentChangeSettings(final int period, final DoubleSeries sourceCloses) {
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Builds a new map on each call from the stored period, so callers may change it without
		// affecting these settings.
		return buildInputParameters(period);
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


	@Override
	public int getSourceMinimumPoints() {
		// Returns period + 1, the current close plus the one period indices away; e.g. 11 for
		// period 10.
		return StudyAlgorithm.PCT_CHANGE.getSourceMinimumPoints(period);
	}
}
