/*
 * Holds a Qstick study's period and its opens and closes series, checked on construction. Both
 * public constructors go through the map-based one. It first passes the maps to the base class
 * with the QstickProperty singleton, then reads the period and both series back, throwing
 * IllegalArgumentException for any that are absent. The getters rebuild fresh maps from the stored
 * fields.
 */
package com.veldefen.atas.framework.markets.studies.qstick;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * <b>Qstick</b> settings
 */
public class QstickSettings extends StudyDataSettings {
	
	private final int period;
	
	private final DoubleSeries sourceOpens;
	private final DoubleSeries sourceCloses;
	
	/**
	 * @param period
	 * @param opens
	 * @param closes
	 */
	public QstickSettings(int period, DoubleSeries opens, DoubleSeries closes) {
		// A null opens or closes series is not checked here; the map-based constructor catches it.
		this(buildInputParameters(period), buildInputSeries(opens, closes));
	}
	
	private static final Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> parameters = new HashMap<String, Object>(1);
		// Boxed as Integer so that getParameterValue with Integer.class reads it back.
		parameters.put(QstickProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		return parameters;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries opens, DoubleSeries closes) {
		Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>(2);
		series.put(QstickProperty.INPUT_SERIES_OPENS, opens);
		series.put(QstickProperty.INPUT_SERIES_CLOSES, closes);
		return series;
	}
	
	/**
	 * @param parameters
	 * @param series
	 * @return an instance of this class built with the specified parameters
	 */
	public static final QstickSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		return new QstickSettings(parameters, series);
	}
	
	public QstickSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		super(QstickProperty.getInstance(), parameters, series);
		// A null result aborts construction before any series is read.
		final Integer period = QstickProperty.getInstance().getParameterValue(QstickProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + QstickProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + QstickProperty.getInstance().getStudyCode());
		}
		this.period = period.intValue();
		this.sourceOpens = series.get(QstickProperty.INPUT_SERIES_OPENS);
		if (this.sourceOpens == null) {
			throw new IllegalArgumentException("No series: " + QstickProperty.INPUT_SERIES_OPENS + " specified for study: " + QstickProperty.getInstance().getStudyCode());
		}
		this.sourceCloses = series.get(QstickProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + QstickProperty.INPUT_SERIES_CLOSES + " specified for study: " + QstickProperty.getInstance().getStudyCode());
		}
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilt from the stored int on each call, so callers get a new map that does not alias
		// the one passed to the constructor.
		return buildInputParameters(period);
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceOpens, sourceCloses);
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
		// The algorithm needs period points per value, so a period of 8 requires at least 8 source
		// points.
		return StudyAlgorithm.QSTICK.getSourceMinimumPoints(period);
	}
	
	public final DoubleSeries getSourceOpens() {
		return sourceOpens;
	}
}
