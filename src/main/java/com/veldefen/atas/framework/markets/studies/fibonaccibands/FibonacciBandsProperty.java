/*
 * Describes the Fibonacci bands study to the framework. It declares two integer parameters, the
 * moving-average period and the ATR period. It borrows three input series from the chart's highs,
 * lows and closes, and defines eight line-drawn output series, one per band. The output codes
 * declared here are the keys FibonacciBands uses to fetch each band's series property, and the
 * parameter codes are the keys FibonacciBandsSettings reads. One shared instance is built on first
 * use through the holder class.
 */
package com.veldefen.atas.framework.markets.studies.fibonaccibands;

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

public class FibonacciBandsProperty extends StudyProperty {
	/**
	 * Shares the identifier of StudyAlgorithm.FIBB.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.FIBB.getCode();

	/**
	 * Used both as keys into the chart's output series properties and as keys of the settings'
	 * input series map.
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_MA_PERIOD = "maPeriod";
	public static final String INPUT_PARAMETER_ATR_PERIOD = "atrPeriod";

	public static final short FIBB_TEMP_MAE = 8;

	/**
	 * Each band code is also the series name given to StudySeriesProperty and the key
	 * FibonacciBands passes to getOutputSeriesProperty.
	 */
	public static final String OUTPUT_SERIES_TARGET_UPPER_B1 = "targetUpperB1";
	public static final String OUTPUT_SERIES_TARGET_UPPER_B2 = "targetUpperB2";
	public static final String OUTPUT_SERIES_TARGET_UPPER_B3 = "targetUpperB3";
	public static final String OUTPUT_SERIES_TARGET_UPPER_B4 = "targetUpperB4";
	public static final String OUTPUT_SERIES_TARGET_LOWER_B1 = "targetLowerB1";
	public static final String OUTPUT_SERIES_TARGET_LOWER_B2 = "targetLowerB2";
	public static final String OUTPUT_SERIES_TARGET_LOWER_B3 = "targetLowerB3";
	public static final String OUTPUT_SERIES_TARGET_LOWER_B4 = "targetLowerB4";

	public FibonacciBandsProperty() {
		super(STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties(), true);
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);

		// The index is the list size before adding, so maPeriod is parameter 0 and atrPeriod is
		// parameter 1. Each defaults to 14, with an IntegerRange built from 10, 100 and 1.
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_MA_PERIOD, Integer.valueOf(14), new IntegerRange(Integer.valueOf(10),
				Integer.valueOf(100), Integer.valueOf(1))));

		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_ATR_PERIOD, Integer.valueOf(14), new IntegerRange(Integer.valueOf(10),
				Integer.valueOf(100), Integer.valueOf(1))));

		return properties;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(3);

		// The order is highs, lows, closes, and each is reused from the chart's own output
		// description.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));			
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return properties;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		// The capacity of 8 matches the band count. Indices run from 0 to 7 in the order added,
		// with the upper bands first.
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(8);

		// Each band gets one fixed color and a solid line.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_UPPER_B1, new SeriesColor[] { new SeriesColor(255, 215, 0) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_UPPER_B2, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_UPPER_B3, new SeriesColor[] { new SeriesColor(255, 222, 173) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_UPPER_B4, new SeriesColor[] { new SeriesColor(255, 255, 0) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		// Uses SeriesColor.PRESET_COLOR rather than an explicit RGB value.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_LOWER_B1, new SeriesColor[] { SeriesColor.PRESET_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_LOWER_B2, new SeriesColor[] { new SeriesColor(255, 0, 255) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_LOWER_B3, new SeriesColor[] { new SeriesColor(255, 20, 147) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_LOWER_B4, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return properties;
	}

	public static final FibonacciBandsProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static class SingletonHolder {
		/**
		 * Created when getInstance first touches the holder class.
		 */
		private static final FibonacciBandsProperty INSTANCE = new FibonacciBandsProperty();

		private SingletonHolder() {
		}
	}
}
