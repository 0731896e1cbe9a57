/*
 * Describes the PRBB study to the framework. It defines the study code, one integer period
 * parameter defaulting to 14, highs and lows inputs taken from the chart's own output series
 * properties, and one main output drawn as a solid line. One instance is built lazily and shared
 * through the holder class. Its string constants are the keys PrbbSettings uses for the parameter
 * and series, and the code Prbb uses to fetch its output property.
 */
package com.veldefen.atas.framework.markets.studies.prbb;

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

public class PrbbProperty extends StudyProperty {

	/**
	 * The holder is initialized only on the first getInstance call, after STUDY_CODE and the other
	 * static fields of PrbbProperty are set, so the constructor sees them.
	 */
	public static class SingletonHolder {
		private static final PrbbProperty INSTANCE =
			new PrbbProperty();

		private SingletonHolder() {}
	}
	public static final PrbbProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static final String STUDY_CODE = StudyAlgorithm.PRBB.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";

	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";

	public static final String OUTPUT_SERIES_MAIN = "main";
	
	@SuppressWarnings("unchecked")
	private static final List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters =
			(List<StudyParameterProperty>)new ArrayList<StudyParameterProperty>(0);
		
		// The period takes index 0 from the empty list's size; it is built from 14, 10, 100 and 1.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE,
				PrbbProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(14),
				new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));

		return inputParameters;
	}
	@SuppressWarnings("unchecked")
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inputSeriesProperties =
			(List<StudySeriesProperty>)new ArrayList<StudySeriesProperty>(2);
	
		// Both inputs reuse the chart's highs and lows series properties rather than defining new
		// ones.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));

		return inputSeriesProperties;
	}
	@SuppressWarnings("unchecked")
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeriesProperties =
			(List<StudySeriesProperty>)new ArrayList<StudySeriesProperty>(1);
		
		// The only output gets index 0 and a single color.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE,
			PrbbProperty.OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(0, 153, 51)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
			
		return outputSeriesProperties;
	}

	private PrbbProperty() {
		super(PrbbProperty.STUDY_CODE, PrbbProperty.buildInputParameters(),
				PrbbProperty.buildInputSeriesProperties(), PrbbProperty.buildOutputSeriesProperties());
	}

}
