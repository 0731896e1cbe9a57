/*
 * Describes the band study to the framework: its code, a period and a factor parameter with
 * defaults and ranges, high and low input series taken from the chart study's outputs, and upper
 * and lower output lines. A single shared instance is built lazily through the holder class. Adb
 * and AdbSettings read that instance and look up parameters and series by the name constants
 * declared here.
 */
package com.veldefen.atas.framework.markets.studies.adb;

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

public class AdbProperty extends StudyProperty {

	/** STUDY CODE */
	public static final String STUDY_CODE = StudyAlgorithm.ADB.getCode();

	/** INPUT PARAMETERS **/
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_FACTOR = "factor";

	/** INPUT SERIES **/
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";

	/** OUTPUT SERIES */
	public static final String OUTPUT_SERIES_UPPER = "upper";
	public static final String OUTPUT_SERIES_LOWER = "lower";

	/**
	 * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
	 * on the first getInstance call.
	 */
	public static class SingletonHolder {
		private static final AdbProperty INSTANCE = new AdbProperty(null);

		private SingletonHolder() {}
	}

	private static final List<StudyParameterProperty> buildInputParameters(){
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);
		// Indices come from the list size, so period is parameter 0 with default 25 and factor is
		// parameter 1 with default 0.0005.
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 25, new IntegerRange(1,100,1)));
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_FACTOR, 0.0005, new DoubleRange(0.0001, 0.9999, 0.001)));
		return properties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties(){
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		// These names have to match the chart study's output series, because its properties are
		// looked up by them.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return properties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties(){
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
		// Upper gets index 0 and lower gets index 1, in insertion order.
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_UPPER, new SeriesColor[]{new SeriesColor(165,42,42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_LOWER, new SeriesColor[]{new SeriesColor(0,128,128)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}

	public static final AdbProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public AdbProperty(final AdbProperty property) {
		// The argument is ignored, and the private constructor builds everything.
		this();
	}

	private AdbProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
