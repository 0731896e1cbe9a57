/*
 * Describes the SMA study to the framework: its code, one integer period parameter, one input
 * series taken from the chart's closes, and one solid line output. The holder class builds a
 * single instance the first time getInstance is called, and the constructor hands the three lists
 * from the static helpers to StudyProperty. The string constants are the keys that SmaSettings and
 * Sma use to look up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.sma;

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

public class SmaProperty extends StudyProperty {
	/**
	 * Taken from the shared SMA algorithm, so the property and the algorithm report the same code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.SMA.getCode();
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String OUTPUT_SERIES_MAIN = "main";

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);

		String studyCode = STUDY_CODE;
		String parameterCode = INPUT_PARAMETER_PERIOD;

		int index = result.size();
		// The period defaults to 10 and gets an IntegerRange built from 1, 999 and 1.
		Integer defaultValue = Integer.valueOf(10);
		IntegerRange range = new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1));

		result.add(new StudyParameterProperty(index, studyCode, parameterCode, defaultValue, range));

		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		String seriesCode = INPUT_SERIES_CLOSES;

		// Reuses the chart's own closes series property instead of defining a new one.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(seriesCode));

		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		int index = result.size();
		String studyCode = STUDY_CODE;
		String code = OUTPUT_SERIES_MAIN;
		SeriesColor[] colors = new SeriesColor[] { SeriesColor.DEFAULT_LINE_COLOR };
		DrawType drawType = DrawType.DRAW_LINE;
		DrawStyle drawStyle = DrawStyle.STYLE_SOLID;

		result.add(new StudySeriesProperty(index, studyCode, code, colors, drawType, drawStyle));

		return result;
	}

	public static class SingletonHolder {
		/**
		 * Created on first access to the holder, which happens only inside getInstance.
		 */
		private static final SmaProperty INSTANCE = new SmaProperty();

		private SingletonHolder() {}
	}

	public static final SmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private SmaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
