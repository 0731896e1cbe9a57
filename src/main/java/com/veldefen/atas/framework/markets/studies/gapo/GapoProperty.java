/*
 * Describes the GAPO study to the framework: its code, one integer period parameter, the highs and
 * lows series it reads, and the single line it draws. The nested holder class builds one instance
 * lazily, on the first getInstance call. Gapo and GapoSettings read parameter values and the
 * output series through that instance.
 */
package com.veldefen.atas.framework.markets.studies.gapo;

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

public class GapoProperty extends StudyProperty {
	
	/**
	 * Taken from the algorithm, so the property, the settings and the computation share one study
	 * code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.GAPO.getCode();

	/**
	 * Keys of the entries GapoSettings reads from its maps. The two series keys are also looked up
	 * as output series of the chart study.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_MAIN = "main";

	private GapoProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The single parameter sits at position 0, with default 100 and IntegerRange(10, 100, 1).
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 100, new IntegerRange(10, 100, 1)));
		return inputParameters;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> employedSeriesProperties = new ArrayList<StudySeriesProperty>(2);
		// These are the chart's own highs and lows series properties, reused.
		employedSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		employedSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return employedSeriesProperties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// One solid line in RGB (255, 222, 173), at position 0.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(255, 222, 173) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}
	
	public static final GapoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * INSTANCE is built only when getInstance first reads this holder. That happens after the
	 * outer class is initialized, so STUDY_CODE is already set when the builders use it.
	 */
	public static class SingletonHolder {
		
		private static final GapoProperty INSTANCE = new GapoProperty();
		
		private SingletonHolder() {  
			super();
		}
		
	}

}
