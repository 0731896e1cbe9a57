/*
 * Describes the TMA bands study: an integer period parameter, the chart's highs, lows and closes
 * as inputs, and three output lines. A lazily built singleton holds these definitions.
 * TmabSettings reads parameter names from it, and Tmab finds its output definitions in it by name.
 */
package com.veldefen.atas.framework.markets.studies.tmab;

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

public class TmabProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.TMAB.getCode();

	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String OUTPUT_SERIES_UPPER = "upper";
	public static final String OUTPUT_SERIES_MIDDLE = "middle";
	public static final String OUTPUT_SERIES_LOWER = "lower";

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// Period defaults to 10 within IntegerRange(10, 100, 1), a narrower range than the
		// single-line study uses.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
		// The three inputs reuse the chart's own output definitions, added in highs, lows, closes
		// order.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
		// result.size() gives upper, middle and lower positions 0, 1 and 2; each is a solid line
		// with its own colour.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_UPPER, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MIDDLE, new SeriesColor[] { new SeriesColor(25, 34, 91) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_LOWER, new SeriesColor[] { new SeriesColor(184, 134, 11) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	private TmabProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	public final static TmabProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call, once, by JVM class
	 * initialization.
	 */
	public static class SingletonHolder {
		private static final TmabProperty INSTANCE = new TmabProperty();

		private SingletonHolder() {
		}
	}
}
