/*
 * Describes the cycle-period study: one alpha parameter, the chart's closes as the only input
 * series, and one solid-line output named main. The holder class creates a single instance lazily,
 * on the first call to getInstance. That instance hands the code and the three built lists to the
 * StudyProperty constructor.
 */
package com.veldefen.atas.framework.markets.studies.cp;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class CpProperty extends StudyProperty
{
	/* INPUT PARAMETERS */
	
	public static final String INPUT_PARAMETER_ALPHA = "alpha";
	
	/* INPUT SERIES */
	
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	/* OUTPUT SERIES PROPERTIES */
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	/**
	 * Taken from the CP algorithm, so the properties and the algorithm share one study code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CP.getCode();
	
	public static class SingletonHolder
	{
		private static final CpProperty INSTANCE = new CpProperty();
		
		private SingletonHolder()
		{
		}
	}
	
	private CpProperty()
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);
		// Alpha defaults to 0.07, with its range built from 0.01, 100 and 0.001; the index passed
		// is the list size, so it is 0.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_ALPHA, Double.valueOf(0.07), new DoubleRange(Double.valueOf(0.01), Double.valueOf(100), Double
		        .valueOf(0.001))));
		return parameters;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(1);
		// Reuses the chart's closes output property instead of defining a new one.
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return seriesProperties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(1);
		// The single output is drawn as a solid line in RGB 65, 105, 225.
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(65, 105, 225) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return seriesProperties;
	}
	
	/**
	 * {@link SingletonHolder#INSTANCE}
	 */
	public final static CpProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
}
