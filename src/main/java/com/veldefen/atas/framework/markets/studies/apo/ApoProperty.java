/*
 * Describes the APO study to the framework as a lazily created singleton. It has a code taken from
 * the algorithm registry, two integer period parameters, one input series borrowed from the
 * chart's closes and one solid line output. The holder class defers construction to the first
 * getInstance call. By then this class's static constants are already set, including STUDY_CODE,
 * which the builders read.
 */
package com.veldefen.atas.framework.markets.studies.apo;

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

public class ApoProperty extends StudyProperty {
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	public static final String STUDY_CODE = StudyAlgorithm.APO.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
	
	public static class SingletonHolder {
		private static final ApoProperty INSTANCE = new ApoProperty();

		private SingletonHolder() {}
	}

	private ApoProperty() {
		super(STUDY_CODE,
			buildInputParameters(),
			buildInputSeriesProperties(),
			buildOutputSeriesProperties());
	}

	public static final ApoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		// Each parameter's index comes from list.size() at insertion, so fast is 0 and slow is 1,
		// and reordering the add calls changes the indexes; the defaults are 14 and 26.
		final List<StudyParameterProperty> list = new ArrayList<>(2);
		// input parameters
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE,
				INPUT_PARAMETER_FAST_PERIOD, 14, new IntegerRange(10, 100, 1)));
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE,
				INPUT_PARAMETER_SLOW_PERIOD, 26, new IntegerRange(10, 100, 1)));
		return list;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<>(1);

		// The input is the chart study's own closes output property, under the same key that
		// ApoSettings uses to look up the series.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return list;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<>(1);

		list.add(new StudySeriesProperty(list.size(), STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(75, 0, 130)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return list;
	}

}
