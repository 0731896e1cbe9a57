/*
 * Holds the validated inputs for one mid-point study: the period and the closes series, read from
 * maps keyed by MidPointProperty's names. The map constructor does all the checking, and the typed
 * constructor and getInstance both pass through it. The map getters build new maps from the stored
 * fields on each call, so editing a returned map does not change these settings.
 */
package com.veldefen.atas.framework.markets.studies.midpoint;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MidPointSettings extends StudyDataSettings {
	private final int period;

	private final DoubleSeries sourceCloses;

	public MidPointSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(MidPointProperty.getInstance(), inputParameters, inputSeries);

		// A missing period or closes series stops construction with IllegalArgumentException
		// naming the key and the study code, so every constructed object holds both values.
		final Integer period = MidPointProperty.getInstance().getParameterValue(MidPointProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null) { throw new IllegalArgumentException("No value for paramer: "+MidPointProperty.INPUT_PARAMETER_PERIOD+" specified for study: " + MidPointProperty.getInstance().getStudyCode()); }
		
		this.period = period.intValue();

		this.sourceCloses = inputSeries.get(MidPointProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) { throw new IllegalArgumentException("No series: "+MidPointProperty.INPUT_SERIES_CLOSES+" specified for study: " + MidPointProperty.getInstance().getStudyCode()); }
	}

	public MidPointSettings(int period, DoubleSeries sourceCloses) {
		// Wrapping the typed arguments in maps runs the same checks as map input, so a null closes
		// series is rejected there too.
		this(buildInputParameters(period), buildInputSeries(sourceCloses));
	}
	
	@SuppressWarnings("boxing")
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(MidPointProperty.INPUT_PARAMETER_PERIOD, period);
		
		return result;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		
		result.put(MidPointProperty.INPUT_SERIES_CLOSES, closes);
		
		return result;
	}
	
	/**
	 * Each call constructs a new object; nothing is reused here.
	 */
	public static final MidPointSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new MidPointSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// A new map is built on each call from the stored period.
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}
	
	@Override
	public int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}
	@Override
	public int getSourceMinimumPoints() {
		// The minimum is taken from the shared MIDPOINT algorithm, so it follows whatever window
		// that algorithm needs for this period.
		return StudyAlgorithm.MIDPOINT.getSourceMinimumPoints(period);
	}
}
