/*
 * Describes the study's single input parameter, its single input series and its single output
 * series, and serves one shared instance of that description. The input series reuses the chart
 * study's closes property. The study code comes from the GDEMA algorithm, so the description and
 * the algorithm share one code.
 */
package com.veldefen.atas.framework.markets.studies.gdema;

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

public class GdemaProperty extends StudyProperty {

	/**
	 * Holding the instance in a nested class delays its creation until getInstance is first
	 * called, by which time GdemaProperty's own statics, such as STUDY_CODE, are set for the
	 * constructor to use.
	 */
	public static class SingletonHolder {
		private static final GdemaProperty INSTANCE = new GdemaProperty();

		private SingletonHolder() {}
	}

	public static final String STUDY_CODE = StudyAlgorithm.GDEMA.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";

	private GdemaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	public static final GdemaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// Using the list size as the index gives the period parameter index 0; its default is 10,
		// within an IntegerRange of 5 to 100.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(5, 100, 1)));
		return inputParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeries;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.DEFAULT_LINE_COLOR}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeries;
	}

}
