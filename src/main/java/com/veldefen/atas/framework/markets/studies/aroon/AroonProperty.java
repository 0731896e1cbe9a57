/*
 * Describes the Aroon study to the framework as a lazily created singleton. It has a code from the
 * algorithm registry, one integer period parameter with default 14, the chart's highs and lows as
 * inputs, and two solid line outputs for up and down. The holder class defers construction until
 * getInstance is first called, after this class's static constants such as STUDY_CODE are set.
 */
package com.veldefen.atas.framework.markets.studies.aroon;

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

public class AroonProperty extends StudyProperty {
	
	public static final String OUTPUT_SERIES_AROON_UP = "aroonUp";
	public static final String OUTPUT_SERIES_AROON_DOWN = "aroonDown";
	public static final String STUDY_CODE = StudyAlgorithm.AROON.getCode();

	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static class SingletonHolder {
		private static final AroonProperty INSTANCE = new AroonProperty();

		private SingletonHolder() {}
	}

	private AroonProperty() {
		super(STUDY_CODE,
			buildInputParameters(),
			buildInputSeriesProperties(),
			buildOutputSeriesProperties(),
			50d);
	}

	public static final AroonProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		// The index comes from list.size(), so the only parameter gets index 0.
		final List<StudyParameterProperty> list = new ArrayList<>(1);
		// input parameters
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE,
				INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 1005, 1)));
		return list;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<>(2);

		// Both inputs reuse the chart study's output properties, under the same keys AroonSettings
		// reads; highs come first, then lows.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));

		return list;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<>(2);

		// Up gets index 0 and down index 1 from list.size(), so swapping the add calls swaps their
		// indexes.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE,
				OUTPUT_SERIES_AROON_UP,
				new SeriesColor[] { new SeriesColor(0, 153, 51)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE,
				OUTPUT_SERIES_AROON_DOWN,
				new SeriesColor[] { SeriesColor.RED},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return list;
	}

}
