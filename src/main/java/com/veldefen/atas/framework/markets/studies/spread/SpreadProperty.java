/*
 * Defines the SPRD study's metadata once: one spread mode parameter, four input series for the
 * main and relative timestamps and values, and one output series of spread values. All of them
 * carry the SPRD algorithm's code. SpreadAlgo compares the mode string with
 * PARAMETER_SPREAD_MODE_ABSOLUTE, and Spread looks up its output by OUTPUT_SERIES_SPREAD_VALUES.
 * The holder class creates the instance lazily, on the first getInstance call.
 */
package com.veldefen.atas.framework.markets.studies.spread;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StringDomain;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class SpreadProperty extends StudyProperty {

	public	static final String PARAMETER_SPREAD_MODE_ABSOLUTE = "Absolute";
	public	static final String PARAMETER_SPREAD_MODE_RATIO = "Ratio";
	/**
	 * The allowed mode strings, which form the StringDomain of the spread mode parameter.
	 */
	public	static final String[] SPREAD_MODE_VALUES = new String[] {PARAMETER_SPREAD_MODE_ABSOLUTE, PARAMETER_SPREAD_MODE_RATIO};

	public static final String INPUT_PARAMETER_SPREAD_MODE = "spreadMode";

	public static final String INPUT_SERIES_MAIN_TIMESTAMPS = "mainSeriesTimestamps";
	public static final String INPUT_SERIES_MAIN_VALUES = "mainSeriesValues";
	public static final String INPUT_SERIES_RELATIVE_TIMESTAMPS = "relativeSeriesTimestamps";
	public static final String INPUT_SERIES_RELATIVE_VALUES = "relativeSeriesValues";

	public static final String OUTPUT_SERIES_SPREAD_VALUES = "spreadSeriesValues";

	/**
	 * Taken from the algorithm, so the property and SPRD share one study code.
	 */
	public final static String STUDY_CODE = StudyAlgorithm.SPRD.getCode();

	/** Inner singleton. */
	public static class SingletonHolder {

		private static final SpreadProperty INSTANCE = new SpreadProperty();

		private SingletonHolder() {}
	}


	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);

		// Defaults to Absolute, and its domain holds only the two SPREAD_MODE_VALUES strings.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_SPREAD_MODE, PARAMETER_SPREAD_MODE_ABSOLUTE, new StringDomain(SPREAD_MODE_VALUES)));

		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(4);

		// The four inputs get positions 0 to 3 from result.size(), in the order they are added,
		// and each has the same RGB 75, 0, 130 solid-line style.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, INPUT_SERIES_MAIN_TIMESTAMPS, new SeriesColor[] {new SeriesColor(75,0,130)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, INPUT_SERIES_MAIN_VALUES, new SeriesColor[] {new SeriesColor(75,0,130)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, INPUT_SERIES_RELATIVE_TIMESTAMPS, new SeriesColor[] {new SeriesColor(75,0,130)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, INPUT_SERIES_RELATIVE_VALUES, new SeriesColor[] {new SeriesColor(75,0,130)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// The output takes the shared SeriesColor.LINE_COLOR constant rather than a fixed RGB
		// value.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_SPREAD_VALUES, new SeriesColor[] {SeriesColor.LINE_COLOR}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result;
	}

	public static final SpreadProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public SpreadProperty(final SpreadProperty property) {
		this();
	}

	private SpreadProperty() {
		super(	STUDY_CODE,
				SpreadProperty.buildInputParameters(),
				SpreadProperty.buildInputSeriesProperties(),
				SpreadProperty.buildOutputSeriesProperties());
	}

}
