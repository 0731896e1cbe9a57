/*
 * Describes the study to the framework as a lazily created singleton: one integer period
 * parameter, three input series reused from the chart study's high, low and close outputs, and one
 * solid-line output series named main. The lists are built once, when the holder class
 * initializes, and handed to the StudyProperty constructor.
 */
package com.veldefen.atas.framework.markets.studies.pgo;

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

public class PgoProperty extends StudyProperty {

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	/**
	 * Taken from the shared PGO algorithm and passed as the study code to the parameter, the
	 * output series and the base constructor.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.PGO.getCode();

	public static class SingletonHolder {
		/**
		 * Created on the first getInstance call, when the JVM initializes the holder class, which
		 * happens once.
		 */
		private static final PgoProperty INSTANCE = new PgoProperty();

		private SingletonHolder() {
		}
	}

	public static final PgoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The index comes from size(), so it is 0; the default value is 14, with an IntegerRange
		// built from 10, 100 and 1.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer
				.valueOf(14), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
		return inputParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Looked up by name in ChartProperty, so highs, lows and closes refer to the chart study's
		// own output series properties.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeriesProperties;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(0xa5, 0x2a, 0x2a) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	private PgoProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

}
