/*
 * Defines the EVWMA study once, as a lazily created singleton. It holds the study code, one
 * integer period parameter with default 10, two input series taken from the chart's closes and
 * volumes, and one output line. The two input series names must match ChartProperty output series
 * names. The other constants are the keys that EvwmaSettings and Evwma use.
 */
package com.veldefen.atas.framework.markets.studies.evwma;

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

public class EvwmaProperty extends StudyProperty {
	
	/**
	 * Shared with StudyAlgorithm.EVWMA so the property and the algorithm report the same code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EVWMA.getCode();
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";

	private EvwmaProperty() {
		super(	STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties(),
				true);
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
		
		// Each parameter's index is the list size before insertion, so period gets 0.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_PERIOD,
				10,
				new IntegerRange(1,999,1)));
		
		return inputParameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(2);
		
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));
		
		return inputSeries;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		
		// The only output, main, sits at index 0 and uses an explicit color instead of the
		// default.
		outputSeries.add(new StudySeriesProperty(outputSeries.size(),
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] {new SeriesColor(0, 153, 51)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return outputSeries;
	}

	
	public static final EvwmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Holder idiom: INSTANCE is built when it is first read, and class initialization makes that
	 * happen once.
	 */
	public static class SingletonHolder {
		
		private static final EvwmaProperty INSTANCE = new EvwmaProperty();

		private SingletonHolder() {}
	}
}
