/*
 * Describes the cci study: one period parameter, three input series borrowed from the chart, and
 * one line output. A single shared instance is reached through getInstance, and CciSettings and
 * Cci use the string constants here to read parameters and series from it.
 */
package com.veldefen.atas.framework.markets.studies.cci;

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

@SuppressWarnings({ "unused", "boxing" })
public class CciProperty extends StudyProperty {

	// Keeping INSTANCE in a nested class builds it on first getInstance, after STUDY_CODE is set,
	// so the constructor never gets a null study code.
	public static class SingletonHolder {
		private static final CciProperty INSTANCE = new CciProperty();

		private SingletonHolder() {}
	}

	// Taken from the algorithm so the property, settings and algorithm agree on one study code.
	public static final String STUDY_CODE = StudyAlgorithm.CCI.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_MAIN = "main";

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// Position 0 in the list; period defaults to 20 and may range from 2 to 999 in steps of 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 20, new IntegerRange(2, 999, 1)));
		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
		// Reuses the chart's output series properties in the order highs, lows, closes instead of
		// defining new ones.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// One output, drawn as a solid line in a single RGB color.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	public static final CciProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private CciProperty() {
		// Unlike CcProperty, this passes a fifth argument, 0.0, to the base constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0.0);
	}
}
