/*
 * Describes the study's inputs and outputs once, as a lazily built singleton. The inputs are three
 * integer parameters plus the chart's closes series, and the output is one drawn line. Settings
 * and data classes read its constant keys to look up parameters, the input series and the output
 * series.
 */
package com.veldefen.atas.framework.markets.studies.stc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.StudyParameterProperty;
import unnamed.SeriesColor;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;
import unnamed.StudyProperty;
import unnamed.IntegerRange;

public class StcProperty extends StudyProperty {

	/**
	 * Because the code is read from StudyAlgorithm.STC, the property and the algorithm share one
	 * code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.STC.getCode();

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";

	public static final String OUTPUT_SERIES_MAIN = "main";

	private StcProperty() {
		// The three builders run in argument order and read STUDY_CODE, which this class's static
		// initialization sets before any instance is built.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameterProperties = new ArrayList<StudyParameterProperty>(3);

		// Each index is the list size at insertion, so the add order fixes indices 0, 1 and 2. The
		// defaults are 10, 23 and 50, and all three share the same IntegerRange.
		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(), STUDY_CODE,
				INPUT_PARAMETER_PERIOD, Integer.valueOf(10),
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(1))));

		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(), STUDY_CODE,
				INPUT_PARAMETER_FAST_PERIOD, Integer.valueOf(23),
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(1))));

		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(), STUDY_CODE,
				INPUT_PARAMETER_SLOW_PERIOD, Integer.valueOf(50),
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(100), Integer.valueOf(1))));

		return inputParameterProperties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputProperties = new ArrayList<StudySeriesProperty>(1);

		// The chart study's closes output property is reused here, so this input is tied to
		// whatever the chart publishes under that name.
		inputProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

		return inputProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputProperties = new ArrayList<StudySeriesProperty>(1);

		// The index comes from the list size, so main is output 0, drawn as a solid line in one
		// colour.
		outputProperties.add(new StudySeriesProperty(
				outputProperties.size(),
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[]{new SeriesColor(165, 42, 42)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID
		));

		return outputProperties;
	}

	/**
	 * This is the holder idiom: the JVM initializes this nested class, and so builds INSTANCE,
	 * once, on the first getInstance call.
	 */
	public static class SingletonHolder {

		private static final StcProperty INSTANCE = new StcProperty();

		private SingletonHolder() {}

	}

	public static final StcProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

}
