/*
 * Describes the RVI study to the framework as one shared instance: a period parameter, four price
 * inputs taken from the chart study's own series descriptions, and two solid line outputs, rvi and
 * signal, each with its own color. Output indexes come from the list size when each is added, so
 * rvi is 0 and signal is 1.
 */
package com.veldefen.atas.framework.markets.studies.rvi;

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

public class RviProperty extends StudyProperty {

	public static final String STUDY_CODE = "RVI";
	
	//Parameters codes
	public static final String INPUT_PARAMETER_PERIOD = "period";

	//Input series codes
	public static final String INPUT_SERIES_OPENS = "opens";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";

	//Output series codes
	public static final String OUTPUT_SERIES_RVI = "rvi";
	public static final String OUTPUT_SERIES_SIGNAL = "signal";

	public static class SingletonHolder {
		/**
		 * Created by JVM class initialization on first use of getInstance, so it exists once.
		 */
		private static final RviProperty INSTANCE = new RviProperty();

		private SingletonHolder() {}
	}
	
	public static final RviProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private RviProperty() {
		// Unlike the RSI property, no extra numeric argument is passed to the superclass.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The default period is 14, with the range built from 10, 100 and 1; RviSettings does not
		// check this range itself.
		inputParameters.add(new StudyParameterProperty((inputParameters.size()), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(14), 
		new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
		return inputParameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(4);
		// The literals equal the INPUT_SERIES constants that RviSettings uses as map keys.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("opens"));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return inputSeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(2);
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_RVI, new SeriesColor[]{new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL, new SeriesColor[]{new SeriesColor(0, 206, 209)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}
}
