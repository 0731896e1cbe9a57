/*
 * Describes the RSI study to the framework as a single shared instance: one integer period
 * parameter, the chart's closes as the only input series, and one solid line output. Static
 * helpers build the lists before the superclass constructor runs. Each entry's index is the list
 * size at the moment it is added, so every index built here is 0.
 */
package com.veldefen.atas.framework.markets.studies.rsi;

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

public class RsiProperty extends StudyProperty {

	public static final String STUDY_CODE = "RSI";
	
	//Parameters codes
	public static final String INPUT_PARAMETER_PERIOD = "period";

	//Input series codes
	public static final String INPUT_SERIES_CLOSES = "closes";

	//Output series codes
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static class SingletonHolder {
		/**
		 * Created by JVM class initialization on first access through getInstance, so it exists
		 * once.
		 */
		private static final RsiProperty INSTANCE = new RsiProperty();

		private SingletonHolder() {}
	}
	
	public static final RsiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private RsiProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 50.0d);
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The default period is 14, with the range built from 2, 999 and 1.
		inputParameters.add(new StudyParameterProperty((inputParameters.size()), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(14), 
		new IntegerRange(Integer.valueOf(2), Integer.valueOf(999), Integer.valueOf(1))));
		return inputParameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart study's closes series description rather than defining a new one; the
		// literal equals INPUT_SERIES_CLOSES.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return inputSeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 153, 51)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}
}
