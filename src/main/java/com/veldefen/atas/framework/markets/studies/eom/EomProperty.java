/*
 * Defines the EOM study's metadata once. It has integer period and box-ratio parameters, three
 * input series borrowed from the chart study's highs, lows and volumes outputs, and one main
 * output series drawn as a solid line. A lazily created singleton builds these lists through
 * static helpers. The string constants are the keys EomSettings uses to read parameters and
 * series.
 */
package com.veldefen.atas.framework.markets.studies.eom;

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

public class EomProperty
	extends StudyProperty
{   
	/**
	 * Shares the EOM algorithm's code so the property and the algorithm are keyed alike.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EOM.getCode();
	
	// Secondary properties
	public static final String INPUT_PARAMETER_BOX_RATIO = "boxRatio";
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";	
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_MAIN = "main";

	 
	private EomProperty()
	{
		super(
			STUDY_CODE, 
			buildInputParameters(), 
			buildInputSeriesProperties(), 
			buildOutputSeriesProperties());
	}
	
	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);
		// Period defaults to 10 and ranges from 10 to 100, so its minimum is higher than EMA's.
		// parameters.size() gives it index 0, and the next parameter gets index 1.
		parameters.add(new StudyParameterProperty(
                parameters.size(), 
                STUDY_CODE, 
                INPUT_PARAMETER_PERIOD, 
                Integer.valueOf(10), 
                new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
		
		// Box ratio defaults to the top of its 10 to 100000000 range. EomAlgo divides volume by
		// it, so a larger ratio means a smaller box value and a larger raw result.
		parameters.add(new StudyParameterProperty(
				parameters.size(), 
                STUDY_CODE, 
                INPUT_PARAMETER_BOX_RATIO, 
                Integer.valueOf(100000000), 
                new IntegerRange(Integer.valueOf(10), Integer.valueOf(100000000), Integer.valueOf(1))));
		
		return parameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{	
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(3);
		// List order is highs, lows, volumes. These literals match the INPUT_SERIES_ constants
		// that EomSettings uses to look up each series.
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("volumes"));
		return inputSeries;
	}
	
	private static final List<StudySeriesProperty> buildOutputSeriesProperties()
	{	
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		// One output, main, with a single color and solid line drawing.
		outputSeries.add(
				new StudySeriesProperty(
						outputSeries.size(), 
						STUDY_CODE,
						OUTPUT_SERIES_MAIN, 
						new SeriesColor[]{new SeriesColor(255, 99, 71)},
						DrawType.DRAW_LINE,
						DrawStyle.STYLE_SOLID));
		return outputSeries;
	}
	
	// Singleton
	public static class SingletonHolder
	{
		/**
		 * Built on the first getInstance call through holder-class initialisation. The private
		 * constructor is called only here, so one instance exists.
		 */
		private static final EomProperty INSTANCE = new EomProperty();

		private SingletonHolder() {}
	}
		
	/**
	 * Returns the property definition of EOM study
	 * @return The property of EOM study
	 * @category Static
	 */
	public static final EomProperty getInstance()
	{
		return SingletonHolder.INSTANCE;				
	}
}
