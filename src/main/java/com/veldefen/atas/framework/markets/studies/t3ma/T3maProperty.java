/*
 * Declares the T3ma study schema once. It has a period and a volume factor parameter, the chart's
 * closes as the single input series, and one main output drawn as a solid line in a fixed color.
 * The single instance is created lazily through SingletonHolder.
 */
package com.veldefen.atas.framework.markets.studies.t3ma;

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

public class T3maProperty extends StudyProperty {
	/**
	 * The code comes from the algorithm constant, so every T3ma class shares one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.T3MA.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_VOLUME_FACTOR = "volumeFactor";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	private T3maProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);
		// properties.size() gives each entry its index, 0 and then 1. Period defaults to 10 and
		// volumeFactor to 0.7.
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));
		properties.add(new StudyParameterProperty(properties.size(), STUDY_CODE, INPUT_PARAMETER_VOLUME_FACTOR, 0.7, new DoubleRange(0.01, 100.0, 0.001)));
		return properties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		// The closes input reuses the chart study's output property rather than declaring a new
		// one.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return properties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return properties;
	}

	public static final T3maProperty getInstance() {
		return SingletonHolder.instance;
	}

	public static class SingletonHolder {
		/**
		 * This instance is created on the first getInstance call, when the JVM first initializes
		 * the holder class.
		 */
		private static final T3maProperty instance = new T3maProperty();

		private SingletonHolder() {}
	}
}
