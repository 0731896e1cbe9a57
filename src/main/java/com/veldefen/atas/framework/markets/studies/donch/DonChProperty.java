/*
 * Describes the channel study's inputs and outputs once, as a lazily built singleton: three
 * integer parameters, three input series taken from the chart study, and three drawn output lines.
 * DonCh and DonChSettings use the key constants and this instance to look up parameter values,
 * source series and output series properties.
 */
package com.veldefen.atas.framework.markets.studies.donch;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class DonChProperty extends StudyProperty {

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_EXTREME = "extreme";
	public static final String INPUT_PARAMETER_MARGIN = "margin";
	
	public static final String INPUT_SERIES_OPENS = "opens";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	
	public static final String OUTPUT_SERIES_UPPER = "upper";
	public static final String OUTPUT_SERIES_MIDDLE = "middle";
	public static final String OUTPUT_SERIES_LOWER = "lower";
	
	/**
	 * Reuses the algorithm's code, so the settings, the properties and the computation all name
	 * the same study.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.DONCH.getCode();

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this class, after
	 * DonChProperty's own statics such as STUDY_CODE are already set.
	 */
	public static class SingletonHolder {
		private static final DonChProperty INSTANCE = new DonChProperty();

		private SingletonHolder() {}
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(3);
		// Each entry takes list.size() before its add as its index, so the parameters are numbered
		// 0, 1 and 2 in this order; period defaults to 14.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 100, 1)));
		// Extreme defaults to 1, meaning highs and lows. The algorithm treats 3 as a special case
		// and every other allowed value as opens only.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_EXTREME, 1, new IntegerRange(1, 100, 1)));
		// Margin defaults to 0, which leaves the bands at the raw maximum and minimum; negative
		// values widen the channel.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_MARGIN, 0, new IntegerRange(-10, 100, 1)));
		return list;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
		// The inputs are the chart study's own output series properties, looked up by the same
		// names used here as input keys.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return list;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
		// Each output gets one fixed colour and is drawn as a solid line; its index again comes
		// from list.size().
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_UPPER, new SeriesColor[] {new SeriesColor(30, 144, 255)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MIDDLE, new SeriesColor[] {new SeriesColor(32, 178, 170)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_LOWER, new SeriesColor[] {new SeriesColor(34, 139, 34)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}

	public static final DonChProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DonChProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
