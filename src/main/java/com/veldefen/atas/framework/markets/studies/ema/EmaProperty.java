/*
 * Defines the EMA study's metadata once. It has one integer period parameter, one input series
 * borrowed from the chart study's closes output, and one main output series drawn as a solid line.
 * Static helpers build the lists while a lazily created singleton is constructed. The string
 * constants are the keys EmaSettings and Ema use for lookups.
 */
package com.veldefen.atas.framework.markets.studies.ema;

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

public class EmaProperty
	extends StudyProperty
{   
	/**
	 * Taken from the EMA algorithm so the study and its algorithm share one code. It is set during
	 * EmaProperty's class initialisation, which happens before getInstance can load
	 * SingletonHolder.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.EMA.getCode();
	
	// Secondary properties
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";	 
	
	private EmaProperty()
	{
		super(
			STUDY_CODE, 
			buildInputParameters(), 
			buildInputSeriesProperties(), 
			buildOutputSeriesProperties(),
			true);
	}
	
	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
		// Period defaults to 10 and ranges from 1 to 999 in steps of 1. parameters.size() gives it
		// position 0.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 
				10, 
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
				
		return parameters;
	}
	
	private final static List<StudySeriesProperty> buildInputSeriesProperties()
	{	
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart study's closes output definition instead of declaring a new series.
		inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		return inputSeries;
	}
	
	private final static List<StudySeriesProperty> buildOutputSeriesProperties()
	{	
		// Holds the single output, main, with one color and solid line drawing.
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
		outputSeries.add(
				new StudySeriesProperty(
						outputSeries.size(), 
						STUDY_CODE,
						OUTPUT_SERIES_MAIN, 
						new SeriesColor[]{new SeriesColor(0, 153, 51)}, 
						DrawType.DRAW_LINE,
						DrawStyle.STYLE_SOLID));
		return outputSeries;
	}
	
	// Singleton
	public static class SingletonHolder
	{
		/**
		 * Construction waits until getInstance first touches the holder class, and Java class
		 * initialisation ensures it runs once.
		 */
		private static final EmaProperty INSTANCE = new EmaProperty();

		private SingletonHolder() {}
	}
		
	/**
	 * Returns the property definition of EMA study
	 * @return The property of EMA study
	 * @category Static
	 */
	public static final EmaProperty getInstance()
	{
		return SingletonHolder.INSTANCE;				
	}
}
