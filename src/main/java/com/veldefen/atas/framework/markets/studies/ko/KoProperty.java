/*
 * Describes the oscillator study's schema in one shared instance: three integer periods, four
 * input series taken from the chart study's outputs, and three output lines drawn solid, each with
 * its own fixed color. Ko finds its output series through getInstance by the keys declared here.
 * The input keys must match the names of the series the chart study publishes.
 */
package com.veldefen.atas.framework.markets.studies.ko;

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

public class KoProperty extends StudyProperty {
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
	public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_KOSC = "kosc";
	public static final String OUTPUT_SERIES_SIGNAL = "signal";
	public static final String OUTPUT_SERIES_HISTOGRAM = "histogram";
	/**
	 * Read from the algorithm when the class initializes.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.KO.getCode();

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(3);

		// The defaults are fast 34, slow 55 and signal 13; all three share IntegerRange(10, 100,
		// 1), and each gets its list position from result.size() before its add.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
			INPUT_PARAMETER_FAST_PERIOD, 34, new IntegerRange(10, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
			INPUT_PARAMETER_SLOW_PERIOD, 55, new IntegerRange(10, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE,
			INPUT_PARAMETER_SIGNAL_PERIOD, 13, new IntegerRange(10, 100, 1)));

		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(4);

		// Uses the chart study's descriptors for these keys, in the order highs, lows, closes,
		// volumes.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));

		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		final String code = KoProperty.STUDY_CODE;
		final DrawType drawType = DrawType.DRAW_LINE;
		final DrawStyle drawStyle = DrawStyle.STYLE_SOLID;

		// The colors are fixed per output, and positions 0 to 2 follow the order of these adds.
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_KOSC, new SeriesColor[] {new SeriesColor(165, 42, 42)}, drawType, drawStyle));
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_SIGNAL, new SeriesColor[] {new SeriesColor(178, 34, 34)}, drawType, drawStyle));
		result.add(new StudySeriesProperty(result.size(), code, OUTPUT_SERIES_HISTOGRAM, new SeriesColor[] {new SeriesColor(138, 43, 226)}, drawType, drawStyle));

		return result;
	}

	/**
	 * Holder idiom: the instance is created on the first getInstance call, after KoProperty's
	 * static fields such as STUDY_CODE have been set.
	 */
	public static class SingletonHolder {
		private static final KoProperty INSTANCE = new KoProperty();

		private SingletonHolder() {}
	}

	public static final KoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private KoProperty() {
		// Uses the four-argument base constructor, without the extra flag that KcProperty passes.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
