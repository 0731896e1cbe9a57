/*
 * Describes the ETB study once, as a lazily created singleton. It holds the study code, two input
 * parameters with defaults and ranges, one input series taken from the chart, and two output
 * lines. Etb and EtbSettings use the string constants here as keys into parameter maps, input
 * series maps and output series properties. INPUT_SERIES_CLOSES must also match the name of a
 * ChartProperty output series, because the input series property is fetched by that name.
 */
package com.veldefen.atas.framework.markets.studies.etb;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class EtbProperty extends StudyProperty {
	
	/**
	 * Taken from StudyAlgorithm.ETB so the property and the algorithm report the same code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.ETB.getCode();
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	
	public static final String INPUT_PARAMETER_SF = "sf";
	
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String OUTPUT_SERIES_ETB_DOWN = "etbDown";

	public static final String OUTPUT_SERIES_ETB_UP = "etbUp";

	private EtbProperty() {
		super(	STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties(),
				true);
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
		
		// The first argument is the list size before adding, so each parameter gets its position:
		// period 0 with default 20, sf 1.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_PERIOD,
				20,
				new IntegerRange(1,1000,1)));
		
		// sf is a percentage, so the default 2.5 puts the bands 2.5 percent from the average.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(),
				STUDY_CODE,
				INPUT_PARAMETER_SF,
				2.5,
				new DoubleRange(0.01, 100.0, 0.001)));

		return inputParameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		return inputSeries;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(2);
		
		// Output positions also follow insertion order: etbUp at 0 with the default color, etbDown
		// at 1 with an explicit color.
		outputSeries.add(new StudySeriesProperty(outputSeries.size(),
				STUDY_CODE,
				OUTPUT_SERIES_ETB_UP,
				new SeriesColor[] {SeriesColor.DEFAULT_SERIES},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		outputSeries.add(new StudySeriesProperty(outputSeries.size(),
				STUDY_CODE,
				OUTPUT_SERIES_ETB_DOWN,
				new SeriesColor[] {new SeriesColor(0, 153, 51)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		return outputSeries;
	}

	
	public static final EtbProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Holder idiom: INSTANCE is built when it is first read through getInstance, and class
	 * initialization makes that happen once, even across threads.
	 */
	public static class SingletonHolder {
		
		private static final EtbProperty INSTANCE = new EtbProperty();

		private SingletonHolder() {}
	}
}
