/*
 * Defines the ALMA study's metadata as a lazily built singleton: three parameters with defaults
 * and ranges, one input series taken from the chart's closes output, and one output series drawn
 * as a solid line. AlmaSettings reads its parameters through getInstance, and Alma looks up its
 * output property the same way, both using the string constants declared here as keys.
 */
package com.veldefen.atas.framework.markets.studies.alma;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class AlmaProperty extends StudyProperty {

	public static final String INPUT_PARAMETER_OFFSET = "offset";

	public static final String INPUT_PARAMETER_SIGMA = "sigma";

	public static final String INPUT_PARAMETER_WINDOW_SIZE = "windowSize";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	public static final String STUDY_CODE = StudyAlgorithm.ALMA.getCode();

	private AlmaProperty() {
		super(STUDY_CODE,
				AlmaProperty.buildInputParameters(),
				AlmaProperty.buildInputSeriesProperties(),
				AlmaProperty.buildOutputSeriesProperties(), true);
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(3);
		// Each entry's index is list.size() before it is added, so sigma, offset and windowSize
		// get 0, 1 and 2 in that order; sigma defaults to 6, with a range built from 2, 100 and 1.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_SIGMA, Integer.valueOf(6), new IntegerRange(Integer.valueOf(2), Integer.valueOf(100), Integer.valueOf(1))));
		// offset is the only Double parameter, defaulting to 0.85 with a range built from 0.01,
		// 100 and 0.01.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_OFFSET, Double.valueOf(0.85), new DoubleRange(Double.valueOf(0.01), Double.valueOf(100), Double.valueOf(0.01))));
		// windowSize defaults to 9, with a range built from 3, 100 and 1; it also sets how many
		// closes the algorithm needs.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_WINDOW_SIZE, Integer.valueOf(9), new IntegerRange(Integer.valueOf(3), Integer.valueOf(100), Integer.valueOf(1))));
		return list;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart's own closes output series property instead of declaring a new one, so
		// the input is identified by the chart's definition.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return list;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(240, 128, 128)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return list;
	}

	public static final AlmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static class SingletonHolder {

		/**
		 * Built on first access to SingletonHolder, which happens only in getInstance, after
		 * STUDY_CODE has already been set during this class's own initialization.
		 */
		private static final AlmaProperty INSTANCE = new AlmaProperty();

		private SingletonHolder() {}
	}
}
