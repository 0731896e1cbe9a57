/*
 * Describes the DMI study once, as a lazily created singleton. It defines one integer period
 * parameter, takes the chart's highs, lows and closes as inputs, and declares minusDi and plusDi
 * as drawn line outputs, all tagged with the study code taken from the DMI algorithm. Dmi and
 * DmiSettings look up series and parameters by the string constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.dmi;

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

public class DmiProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.DMI.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_SERIES_HIGHS = "highs";

	public static final String INPUT_SERIES_LOWS = "lows";

	public static final String OUTPUT_SERIES_MINUS_DI = "minusDi";

	public static final String OUTPUT_SERIES_PLUS_DI = "plusDi";

	private DmiProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 25.0);
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		// The index comes from the list size, so it is 0. The period defaults to 14 within
		// IntegerRange(1, 999, 1).
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 999, 1)));
		return parameters;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(3);
		// Input order is highs, lows, closes, which differs from the close, high, low order of
		// compute's arguments. The literal keys match the INPUT_SERIES constants.
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return inputSeries;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(2);
		// Each output takes the current list size as its index, so minusDi is 0 and plusDi is 1.
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MINUS_DI, new SeriesColor[] {new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_PLUS_DI, new SeriesColor[] {SeriesColor.PLUS_DI}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeries;
	}

	public static final DmiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * INSTANCE is read only by getInstance, so the holder class, and with it the single
	 * DmiProperty, is initialized on the first getInstance call. JVM class initialization guards
	 * against creating it twice.
	 */
	public static class SingletonHolder {
		private static final DmiProperty INSTANCE = new DmiProperty();

		private SingletonHolder() {
			super();
		}
	}
}
