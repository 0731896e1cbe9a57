/*
 * Describes the ribbon study to the framework: its code, ten integer period parameters, one input
 * series and ten line-drawn output series. The descriptor lists are built when the shared instance
 * is created inside SingletonHolder, and they are passed to the StudyProperty base. Other classes
 * reach the shared instance through getInstance: RibbonSettings reads parameter values through it,
 * and Ribbon asks it for the output series property of each code. The parameter and series names
 * declared here are the keys those classes look up.
 */
package com.veldefen.atas.framework.markets.studies.ribbon;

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
import unnamed.StudyAlgorithm;

public class RibbonProperty extends StudyProperty {
	/**
	 * The names of the ten periods; RibbonSettings uses the same strings as literal keys, so
	 * renaming one here needs the matching literal changed there too.
	 */
	public static final String INPUT_PARAMETER_PERIOD1 = "period1";
	
	public static final String INPUT_PARAMETER_PERIOD2 = "period2";
	
	public static final String INPUT_PARAMETER_PERIOD3 = "period3";
	
	public static final String INPUT_PARAMETER_PERIOD4 = "period4";
	
	public static final String INPUT_PARAMETER_PERIOD5 = "period5";
	
	public static final String INPUT_PARAMETER_PERIOD6 = "period6";
	
	public static final String INPUT_PARAMETER_PERIOD7 = "period7";
	
	public static final String INPUT_PARAMETER_PERIOD8 = "period8";
	
	public static final String INPUT_PARAMETER_PERIOD9 = "period9";
	
	public static final String INPUT_PARAMETER_PERIOD10 = "period10";
	
	/**
	 * Output names s1 to s10; Ribbon looks each one up by the same literal and registers the
	 * resulting series.
	 */
	public static final String OUTPUT_SERIES_S1 = "s1";
	
	public static final String OUTPUT_SERIES_S2 = "s2";
	
	public static final String OUTPUT_SERIES_S3 = "s3";
	
	public static final String OUTPUT_SERIES_S4 = "s4";
	
	public static final String OUTPUT_SERIES_S5 = "s5";
	
	public static final String OUTPUT_SERIES_S6 = "s6";
	
	public static final String OUTPUT_SERIES_S7 = "s7";
	
	public static final String OUTPUT_SERIES_S8 = "s8";
	
	public static final String OUTPUT_SERIES_S9 = "s9";
	
	public static final String OUTPUT_SERIES_S10 = "s10";
	
	/**
	 * Taken from the ribbon algorithm, so the property and the algorithm share one code; every
	 * parameter and series descriptor below is stamped with it.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.RIBBON.getCode();
	
	/**
	 * The key of the one input series; its descriptor is the chart study's output series of the
	 * same name, so the ribbon reads the chart's closes.
	 */
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		// Each descriptor gets its list position as its index, read from size() before the add, so
		// period1 to period10 are numbered 0 to 9 in order.
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(10);
		
		// Defaults climb by 5 from 5 to 50, and every period gets the same range arguments 2, 1000
		// and 1; with these defaults the smallest period is 5 and the largest is 50.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD1, Integer.valueOf(5), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD2, Integer.valueOf(10), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD3, Integer.valueOf(15), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD4, Integer.valueOf(20), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD5, Integer.valueOf(25), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD6, Integer.valueOf(30), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD7, Integer.valueOf(35), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD8, Integer.valueOf(40), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD9, Integer.valueOf(45), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD10, Integer.valueOf(50), new IntegerRange(Integer.valueOf(2), Integer.valueOf(1000), Integer.valueOf(1))));
	
		return inputParameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		// The descriptor is reused from the chart study rather than built here, which ties this
		// study's input to that study's output.
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeries;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties(){
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(10);
		
		// Each line is solid, drawn as a line and has one fixed RGB colour; indexes 0 to 9 come
		// from size() in the same way as the parameters.
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S1, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S2, new SeriesColor[] { new SeriesColor(178, 34, 34) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S3, new SeriesColor[] { new SeriesColor(184, 134, 11) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S4, new SeriesColor[] { new SeriesColor(186, 85, 211) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S5, new SeriesColor[] { new SeriesColor(188, 143, 143) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S6, new SeriesColor[] { new SeriesColor(199, 21, 133) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S7, new SeriesColor[] { new SeriesColor(220, 20, 60) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S8, new SeriesColor[] { new SeriesColor(240, 128, 128) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S9, new SeriesColor[] { new SeriesColor(72, 61, 139) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_S10, new SeriesColor[] { new SeriesColor(75, 0, 130) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID)); 
		
		return outputSeries;
	}
	
	public static class SingletonHolder {
		/**
		 * Created on the first access to the holder, which happens through getInstance, so the
		 * shared descriptor lists are built once.
		 */
		private static final RibbonProperty INSTANCE = new RibbonProperty(null);

		private SingletonHolder() {}
	}
	
	public static final RibbonProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Delegates to the private constructor; the holder calls it with a null argument.
	 */
	public RibbonProperty(RibbonProperty property) {
		this();
	}

	private RibbonProperty() {
		// Builds all three lists on each construction, so an instance made through the public
		// constructor gets its own lists rather than sharing those of the holder's instance.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
}
