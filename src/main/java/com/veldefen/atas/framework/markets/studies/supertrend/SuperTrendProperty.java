/*
 * Declares the SuperTrend study's schema once. It has two numeric input parameters, three input
 * series borrowed from the chart study's outputs, and one output series drawn as signs in two
 * colors. The constructor assembles these lists and hands them, with a true flag, to
 * StudyProperty. The single instance is created lazily through SingletonHolder.
 */
package com.veldefen.atas.framework.markets.studies.supertrend;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class SuperTrendProperty extends StudyProperty {
	/**
	 * The study code comes from the algorithm constant, so property, settings and algorithm all
	 * agree on one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.SUPERTREND.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_MULTIPLIER = "multiplier";
	public static final String OUTPUT_SERIES_SUPER_TREND = "superTrend";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";

	private SuperTrendProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(3);
		// Before each add, properties.size() equals the new entry's index, so period gets index 0
		// and multiplier gets index 1. Period defaults to 10 and multiplier to 3.0.
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(2, 100, 1)));
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_MULTIPLIER, 3.0, new DoubleRange(0.0, 100.0, 1.0)));
		return properties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(3);
		// The input series reuse the chart study's highs, lows and closes output properties rather
		// than declaring new ones.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return properties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_SUPER_TREND, new SeriesColor[] { SeriesColor.PRIMARY, SeriesColor.SECONDARY }, DrawType.DRAW_SIGN, DrawStyle.STYLE_SOLID));
		return properties;
	}

	public static final SuperTrendProperty getInstance() {
		return SingletonHolder.instance;
	}

	public static class SingletonHolder {
		/**
		 * This instance is built on the first getInstance call, because the JVM initializes the
		 * holder class only when it is first used.
		 */
		private static final SuperTrendProperty instance = new SuperTrendProperty();

		private SingletonHolder() {}
	}
}
