/*
 * Describes the cc study's inputs and outputs: two numeric parameters with defaults and ranges,
 * one input series borrowed from the chart's closes, and two line outputs. A single shared
 * instance is reached through getInstance. CcSettings and Cc read parameter and series definitions
 * from it using the string constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.cc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

@SuppressWarnings({ "unused", "boxing" })
public class CcProperty extends StudyProperty {

	// Keeping INSTANCE in a nested class builds it on first getInstance, after CcProperty's own
	// statics such as STUDY_CODE are set, so the constructor never sees a null study code.
	public static class SingletonHolder {
		private static final CcProperty INSTANCE = new CcProperty();

		private SingletonHolder() {}
	}

	// Taken from the algorithm so that the property, settings and algorithm all agree on one study
	// code.
	public static final String STUDY_CODE = StudyAlgorithm.CC.getCode();

	public static final String INPUT_PARAMETER_ALPHA = "alpha";
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_CC = "cc";
	public static final String OUTPUT_SERIES_TRIGGER = "trigger";

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
		// The first argument is the list position, 0 for alpha and 1 for period; alpha defaults to
		// 0.07 within 0.01 to 100 in steps of 0.001.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_ALPHA, 0.07d, new DoubleRange(0.01d, 100d, 0.001d)));
		// Period defaults to 7 and may be set from 1 to 100 in steps of 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 7, new IntegerRange(1, 100, 1)));
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart's closes series property instead of defining a new input series.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);
		// Each output gets a single RGB color and is drawn as a solid line; the list position
		// again sets the index.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_CC, new SeriesColor[] { new SeriesColor(186, 85, 211) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_TRIGGER, new SeriesColor[] { new SeriesColor(188, 143, 143) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	public static final CcProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private CcProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
}
