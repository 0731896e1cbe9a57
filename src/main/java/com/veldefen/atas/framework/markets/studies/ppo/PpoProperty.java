/*
 * Describes the PPO study to the framework. It defines the study code, the two integer period
 * parameters with defaults 28 and 14, one closes input taken from the chart's closes output, and
 * one main output drawn as a solid line. A single instance is created lazily through a holder
 * class and passed to every PpoSettings. The string constants are the keys PpoSettings uses to
 * read parameters and series, and the code Ppo uses to fetch its output property.
 */
package com.veldefen.atas.framework.markets.studies.ppo;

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

public class PpoProperty extends StudyProperty {

	/**
	 * The holder is initialized only on the first getInstance call, after PpoProperty's own static
	 * fields such as STUDY_CODE are set, so the constructor sees them filled in.
	 */
	public static class SingletonHolder {
		private static final PpoProperty INSTANCE =
			new PpoProperty();

		private SingletonHolder() {}
	}
	public static final PpoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static final String STUDY_CODE = StudyAlgorithm.PPO.getCode();

	public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
	public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";

	public static final String INPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";
	
	@SuppressWarnings("unchecked")
	private static final List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> inputParameters =
			(List<StudyParameterProperty>)new ArrayList<StudyParameterProperty>(2);
		
		// Each parameter's index is the list size when it is added, so slowPeriod gets 0 and
		// fastPeriod gets 1; reordering these adds changes the indices.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE,
			PpoProperty.INPUT_PARAMETER_SLOW_PERIOD, Integer.valueOf(28),
			new IntegerRange(Integer.valueOf(1), Integer.valueOf(1000), Integer.valueOf(1))));
		
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE,
			PpoProperty.INPUT_PARAMETER_FAST_PERIOD, Integer.valueOf(14),
			new IntegerRange(Integer.valueOf(1), Integer.valueOf(1000), Integer.valueOf(1))));

		return inputParameters;
	}
	@SuppressWarnings("unchecked")
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inputSeriesProperties =
			(List<StudySeriesProperty>)new ArrayList<StudySeriesProperty>(1);
	
		// The chart's own closes series property is reused, which ties this input to the chart's
		// closes output.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

		return inputSeriesProperties;
	}
	@SuppressWarnings("unchecked")
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputSeriesProperties =
			(List<StudySeriesProperty>)new ArrayList<StudySeriesProperty>(1);
		
		// The only output gets index 0 and a single color.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE,
			PpoProperty.OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(0, 153, 51)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
			
		return outputSeriesProperties;
	}

	private PpoProperty() {
		super(PpoProperty.STUDY_CODE, PpoProperty.buildInputParameters(),
				PpoProperty.buildInputSeriesProperties(), PpoProperty.buildOutputSeriesProperties());
	}

}
