/*
 * Describes the correlation study: integer period and smoothPeriod parameters, the chart's closes
 * as input, and two solid-line outputs, cr2 and smooth. The holder class creates a single instance
 * lazily, on the first call to getInstance. That instance passes the code and the three built
 * lists to StudyProperty. Cr2 looks up its two output series properties here by these output
 * codes.
 */
package com.veldefen.atas.framework.markets.studies.cr2;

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

public class Cr2Property extends StudyProperty
{
	/* INPUT PARAMETERS */
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_SMOOTH_PERIOD = "smoothPeriod";
	
	/* INPUT SERIES PROPERTIES */
	
	public static final String INPUT_SERIES_CLOSES = "closes";
	
	/* OUTPUT SERIES PROPERTIES */
	
	public static final String OUTPUT_SERIES_CR2 = "cr2";
	public static final String OUTPUT_SERIES_SMOOTH = "smooth";
	
	/**
	 * Taken from the CR2 algorithm, so the properties and the algorithm share one study code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CR2.getCode();
	
	public static class SingletonHolder
	{
		private static final Cr2Property INSTANCE = new Cr2Property();
		
		private SingletonHolder()
		{
		}
	}
	
	private Cr2Property()
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);
		// Both parameters default to 14, with ranges built from 1, 999 and 1; each index is the
		// list size when it is added, giving 0 and 1.
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(14), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer
		        .valueOf(1))));
		parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_SMOOTH_PERIOD, Integer.valueOf(14), new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer
		        .valueOf(1))));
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
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(2);
		// cr2 uses the default line color and smooth the signal color, which keeps the two lines
		// apart; their indexes are 0 and 1.
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_CR2, new SeriesColor[] { SeriesColor.DEFAULT_LINE }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_SMOOTH, new SeriesColor[] { SeriesColor.SIGNAL_LINE }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return seriesProperties;
	}
	
	/**
	 * {@link SingletonHolder#INSTANCE}
	 */
	public final static Cr2Property getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
}
