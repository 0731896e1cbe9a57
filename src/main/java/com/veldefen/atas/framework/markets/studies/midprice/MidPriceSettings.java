/*
 * Holds the validated inputs for one mid-price study: the period plus the highs and lows series,
 * read from maps keyed by MidPriceProperty's names. The map constructor is where all checks
 * happen, and the typed constructor and getInstance both go through it. getInputParameters and
 * getInputSeries rebuild new maps from the final fields on each call, so changes to a returned map
 * never reach these settings.
 */
package com.veldefen.atas.framework.markets.studies.midprice;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MidPriceSettings extends StudyDataSettings {
	private final int period;

	private final DoubleSeries sourceHighs;
	
	private final DoubleSeries sourceLows;
	
	public MidPriceSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(MidPriceProperty.getInstance(), inputParameters, inputSeries);

		// The period is checked first, then highs, then lows, and each missing value throws
		// IllegalArgumentException naming its key and the study code. If several are missing, the
		// message names the first one in that order.
		final Integer period = MidPriceProperty.getInstance().getParameterValue(MidPriceProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		if (period == null) { throw new IllegalArgumentException("No value for paramer: "+MidPriceProperty.INPUT_PARAMETER_PERIOD+" specified for study: " + MidPriceProperty.getInstance().getStudyCode()); }
		
		this.period = period.intValue();

		this.sourceHighs = inputSeries.get(MidPriceProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) { throw new IllegalArgumentException("No series: "+MidPriceProperty.INPUT_SERIES_HIGHS+" specified for study: " + MidPriceProperty.getInstance().getStudyCode()); }
		
		this.sourceLows = inputSeries.get(MidPriceProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) { throw new IllegalArgumentException("No series: "+MidPriceProperty.INPUT_SERIES_LOWS+" specified for study: " + MidPriceProperty.getInstance().getStudyCode()); }
	}

	public MidPriceSettings(int period, DoubleSeries sourceHighs, DoubleSeries sourceLows) {
		// Building maps from the typed arguments runs the same checks as map input, so a null
		// highs or lows series is rejected as well.
		this(buildInputParameters(period), buildInputSeries(sourceHighs, sourceLows));
	}
	
	@SuppressWarnings("boxing")
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> result = new HashMap<String, Object>();

		result.put(MidPriceProperty.INPUT_PARAMETER_PERIOD, period);
		
		return result;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		
		result.put(MidPriceProperty.INPUT_SERIES_HIGHS, highs);
		
		result.put(MidPriceProperty.INPUT_SERIES_LOWS, lows);
		
		return result;
	}
	
	/**
	 * Each call constructs a new settings object; nothing is reused here.
	 */
	public static final MidPriceSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new MidPriceSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// The result is a new two-entry map, keyed by the property names, holding the same series
		// objects.
		return buildInputSeries(sourceHighs, sourceLows);
	}
	
	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}
	
	public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}
	@Override
	public int getSourceMinimumPoints() {
		// The minimum comes from the shared MIDPRICE algorithm, so it tracks the window length
		// that algorithm requires for this period.
		return StudyAlgorithm.MIDPRICE.getSourceMinimumPoints(period);
	}
}
