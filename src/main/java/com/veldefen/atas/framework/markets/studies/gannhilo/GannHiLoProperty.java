/*
 * Describes the GANNHILO study to the framework: its code, one integer period parameter, the
 * highs, lows and closes series it reads, and the single line it draws. The nested holder class
 * builds one instance lazily, on the first getInstance call. GannHiLo and GannHiLoSettings read
 * parameter values and the output series through that instance.
 */
package com.veldefen.atas.framework.markets.studies.gannhilo;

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

public class GannHiLoProperty extends StudyProperty {

	/**
	 * Taken from the algorithm, so the property, the settings and the computation share one study
	 * code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.GANNHILO.getCode();
	
	/**
	 * These keys name the entries GannHiLoSettings reads from its maps. The three input keys are
	 * also looked up as output series of the chart study.
	 */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	private GannHiLoProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

	private static List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		// The single parameter sits at position 0, with default 10 and IntegerRange(10, 100, 1).
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));
		return inputParameters;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> employedSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// These are the chart's own series properties, reused, rather than new ones built for this
		// study.
		employedSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		employedSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		employedSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return employedSeriesProperties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// One solid line in RGB (255, 215, 0), at position 0.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(255, 215, 0) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}
	
	public static final GannHiLoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The JVM initializes this holder, and so builds INSTANCE, only when getInstance first reads
	 * it. By then the outer class is initialized, so STUDY_CODE is already set when the builders
	 * use it.
	 */
	public static class SingletonHolder {
		
		private static final GannHiLoProperty INSTANCE = new GannHiLoProperty();
		
		private SingletonHolder() {  
			super();
		}
		
	}
	
}
