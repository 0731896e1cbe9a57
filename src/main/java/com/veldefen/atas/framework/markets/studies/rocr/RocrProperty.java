/*
 * Describes the ROCR study through one lazily created singleton: a single integer parameter
 * "period", the chart's "closes" series as its only input, and one "main" output drawn as a solid
 * line. The string keys declared here are the ones the settings and study classes use to look up
 * parameter values, the input series and the output quote.
 */
package com.veldefen.atas.framework.markets.studies.rocr;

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

public class RocrProperty extends StudyProperty {

	/**
	 * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call, rather than
	 * when RocrProperty itself loads.
	 */
	public static class SingletonHolder {
		private static final RocrProperty INSTANCE = new RocrProperty();

		private SingletonHolder() {}
	}

	public static final RocrProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Set during RocrProperty's own static initialisation, which getInstance triggers before the
	 * holder runs the constructor, so the code is already assigned when it reaches super.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.ROCR.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";

	private RocrProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);

		// The first argument is the entry's position in the list, 0 here. The default period is
		// 10, and the IntegerRange bounds the values that are accepted.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 999, 1)));

		return inputParameters;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

		// Reuses the chart study's own "closes" output description, so this study reads from the
		// chart's close series.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return inputSeriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

		// The index is 0 because the list is still empty, matching the single output looked up by
		// OUTPUT_SERIES_MAIN.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.DEFAULT_LINE }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return outputSeriesProperties;
	}

}
