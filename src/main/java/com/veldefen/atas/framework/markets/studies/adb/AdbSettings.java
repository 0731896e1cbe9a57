/*
 * Holds the period, factor, highs and lows for one band study. They are read by name from
 * parameter and series maps and checked at construction. The convenience constructor packs values
 * passed directly into such maps, and getInputParameters and getInputSeries rebuild equivalent
 * maps from the fields, so a copy can be made from an instance's own output. A missing entry fails
 * construction with an IllegalArgumentException naming the key and the study code.
 */
package com.veldefen.atas.framework.markets.studies.adb;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AdbSettings extends StudyDataSettings {

	private final int period;
	private final double factor;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;

	public AdbSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		super(AdbProperty.getInstance(), parameters, series);
		// The value is read through the study property as the requested type, and a null result
		// counts as missing.
		final Integer period = AdbProperty.getInstance().getParameterValue(AdbProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if(period==null){
			throw new IllegalArgumentException("No value for paramer: "+AdbProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+AdbProperty.getInstance().getStudyCode());
		}else{
			// The value is unboxed only after the null check, so this step cannot throw
			// NullPointerException.
			this.period = (int)period;
		}
		final Double factor = AdbProperty.getInstance().getParameterValue(AdbProperty.INPUT_PARAMETER_FACTOR, parameters, Double.class);
		if(factor==null){
			throw new IllegalArgumentException("No value for paramer: "+AdbProperty.INPUT_PARAMETER_FACTOR+" specified for study: "+AdbProperty.getInstance().getStudyCode());
		}else{
			this.factor = (double)factor;
		}
		this.sourceHighs = series.get(AdbProperty.INPUT_SERIES_HIGHS);
		if(this.sourceHighs==null){
			throw new IllegalArgumentException("No series: "+AdbProperty.INPUT_SERIES_HIGHS+" specified for study: "+AdbProperty.getInstance().getStudyCode());
		}
		this.sourceLows = series.get(AdbProperty.INPUT_SERIES_LOWS);
		if(this.sourceLows==null){
			throw new IllegalArgumentException("No series: "+AdbProperty.INPUT_SERIES_LOWS+" specified for study: "+AdbProperty.getInstance().getStudyCode());
		}
	}

	public AdbSettings(final int period, final double factor, final DoubleSeries highs, final DoubleSeries lows) {
		// Period and factor are boxed into the map as Integer and Double, the types the main
		// constructor requests.
		this(buildInputParameters(period,factor), buildInputSeries(highs, lows));
	}

	private static final Map<String, Object> buildInputParameters(final int period, final double factor){
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(AdbProperty.INPUT_PARAMETER_PERIOD, period);
		parameters.put(AdbProperty.INPUT_PARAMETER_FACTOR, factor);
		return parameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows){
		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
		series.put(AdbProperty.INPUT_SERIES_HIGHS, highs);
		series.put(AdbProperty.INPUT_SERIES_LOWS, lows);
		return series;
	}

	public static final AdbSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		return new AdbSettings(parameters, series);
	}

	public final double getFactor() {
		return factor;
	}

	@Override
	public final Map<String, Object> getInputParameters(){
		// A new map on each call, built from the stored values, so changes a caller makes to it
		// leave these settings unchanged.
		return buildInputParameters(period, factor);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries(){
		return buildInputSeries(sourceHighs, sourceLows);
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
		// The minimum number of source points depends on period, and the count is delegated to
		// StudyAlgorithm.ADB.
		return StudyAlgorithm.ADB.getSourceMinimumPoints(period);
	}
}
