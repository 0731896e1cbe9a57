/*
 * Describes the study's interface for the framework: no parameters, the highs, lows and closes
 * series borrowed from the chart's output series properties, and one output series, main, drawn as
 * a solid line. WadSettings and Wad use the string constants as map keys and to find the output
 * series property. The single instance is built lazily through a holder class.
 */
package com.veldefen.atas.framework.markets.studies.wad;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class WadProperty
	extends StudyProperty
{
	public static final String	INPUT_SERIES_HIGHS = "highs";
	public static final String	INPUT_SERIES_LOWS = "lows";
	public static final String	INPUT_SERIES_CLOSES = "closes";
	public static final String	OUTPUT_SERIES_MAIN = "main";
	
	/**
	 * Shared with the algorithm and tagged onto the output series property below.
	 */
	public static final String	STUDY_CODE = StudyAlgorithm.WAD.getCode();
	
	private WadProperty()
	{
		// The builders are static, so they can run as constructor arguments before the superclass
		// is initialized.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	/**	Build input parameter properties */
	private static final List<StudyParameterProperty> buildInputParameters()
	{
		/*	return */
		return new ArrayList<StudyParameterProperty>(0);
	}
	
	/**	Build input series properties */
	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{
		// The adds fix the input series order as highs, lows, closes.
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(3);
		
		/* Build for Highs series */
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		
		/* Build for Lows series */
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		
		/* Build for Close series */
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		
		/*	return */
		return seriesProperties;
	}
	
	/**	Build output series properties */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
		
		/*	WAD */
		outputSeriesProperties.add(new StudySeriesProperty(
				outputSeriesProperties.size(),
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] { new SeriesColor(165, 42, 42) },
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID
		));
		
		/*	return */
		return outputSeriesProperties;
	}
	
	public static final WadProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The JVM initializes this holder on the first getInstance call, so only one WadProperty is
	 * ever built.
	 */
	private static class SingletonHolder
	{
		private static final WadProperty INSTANCE = new WadProperty();
	}
}
