/*
 * Describes the study's schema in one shared instance: a single integer period parameter, highs,
 * lows and closes inputs taken from the chart study's output series, and three solid output lines,
 * each with its own color. Kc and KcSettings look up parameters and series through getInstance
 * using the string keys declared here, so renaming a key changes what callers must supply.
 */
package com.veldefen.atas.framework.markets.studies.kc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class KcProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_KC_LOW_LINE = "kcLowerLine";
	public static final String OUTPUT_SERIES_KC_MIDDLE_LINE = "kcMiddleLine";
	public static final String OUTPUT_SERIES_KC_UPPER_LINE = "kcUpperLine";
	/**
	 * Not a compile-time constant: it is read from the algorithm when the class initializes,
	 * before any instance is built.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.KC.getCode();

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);

		// result.size() is read before the add, so this parameter gets position 0; its default is
		// 10, bounded by IntegerRange(1, 999, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
			INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 999, 1)));

		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		// The input descriptors are the chart study's own output descriptors for the same keys, so
		// these names must match the series that study publishes.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		final String code = KcProperty.STUDY_CODE;
		final DrawType drawType = DrawType.DRAW_LINE;
		final DrawStyle drawStyle = DrawStyle.STYLE_SOLID;

		// Positions 0, 1 and 2 come from result.size() at each add, so the order of these lines
		// sets the order of the outputs.
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_KC_MIDDLE_LINE, new SeriesColor[] {SeriesColor.PRIMARY}, drawType, drawStyle));
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_KC_UPPER_LINE, new SeriesColor[] {new SeriesColor(0, 0, 204)}, drawType, drawStyle));
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_KC_LOW_LINE, new SeriesColor[] {SeriesColor.SECONDARY}, drawType, drawStyle));

		return result;
	}

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, and by then
	 * KcProperty's static fields, STUDY_CODE included, are already set.
	 */
	public static class SingletonHolder {
		private static final KcProperty INSTANCE = new KcProperty();

		private SingletonHolder() {}
	}

	public static final KcProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private KcProperty() {
		// Unlike KoProperty, this passes an extra true argument to the base constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
