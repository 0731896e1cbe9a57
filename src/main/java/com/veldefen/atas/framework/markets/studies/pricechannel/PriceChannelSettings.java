/*
 * Carries the inputs of one price channel study: the period and the highs and lows series. It can
 * be built from typed values, which are packed into keyed maps, or straight from maps, which the
 * second constructor checks and unpacks. The getters rebuild fresh maps from the stored fields, so
 * edits to a returned map do not reach the settings. getSourceMinimumPoints asks the algorithm, so
 * the history the study needs stays tied to the period.
 */
package com.veldefen.atas.framework.markets.studies.pricechannel;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class PriceChannelSettings extends StudyDataSettings {
	private final int period;
	
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	private static final Map<String, Object> buildInputParameters(int period) {
		// Autoboxes period into an Integer under the key the property defines.
		final Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put(PriceChannelProperty.INPUT_PARAMETER_PERIOD, period);
		return parameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {
		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put(PriceChannelProperty.INPUT_SERIES_HIGHS, highs);
		series.put(PriceChannelProperty.INPUT_SERIES_LOWS, lows);
		return series;
	}
	
	public PriceChannelSettings(int period, DoubleSeries highs, DoubleSeries lows){
		// Goes through the map constructor, so both ways of building settings pass the same
		// checks.
		this(buildInputParameters(period), buildInputSeries(highs, lows));
	}
	
	public static final PriceChannelSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> sources) {
		return new PriceChannelSettings(parameters, sources);
	}
	
	public PriceChannelSettings(Map<String, Object> parameters, Map<String, DoubleSeries> sources) {
		super(PriceChannelProperty.getInstance(), parameters, sources);

		// The period is read through the property as an Integer; a null result makes construction
		// fail.
		Integer ovp = PriceChannelProperty.getInstance().getParameterValue(PriceChannelProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if(ovp == null){
			throw new IllegalArgumentException("No value for paramer: " + PriceChannelProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + PriceChannelProperty.getInstance().getStudyCode());
		}
		this.period = ovp.intValue();

		// Each series is required: a missing key, or a key mapped to null, throws
		// IllegalArgumentException naming the series and the study code.
		this.sourceHighs =  sources.get(PriceChannelProperty.INPUT_SERIES_HIGHS);
		if(this.sourceHighs == null){
			throw new IllegalArgumentException("No series: " + PriceChannelProperty.INPUT_SERIES_HIGHS + " specified for study: " + PriceChannelProperty.getInstance().getStudyCode());
		}
		this.sourceLows = sources.get(PriceChannelProperty.INPUT_SERIES_LOWS);
		if(this.sourceLows == null){
			throw new IllegalArgumentException("No series: " + PriceChannelProperty.INPUT_SERIES_LOWS + " specified for study: " + PriceChannelProperty.getInstance().getStudyCode());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Returns a new map on each call, built from the stored period.
		return buildInputParameters(this.period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceHighs, this.sourceLows);
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final DoubleSeries getSourceHighs(){
		return this.sourceHighs;
	}
	
	public final DoubleSeries getSourceLows(){
		return this.sourceLows;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// With the current algorithm this equals the period, so the default of 20 needs 20 source
		// points.
		return StudyAlgorithm.PRICECHANNEL.getSourceMinimumPoints(this.period);
	}
}
