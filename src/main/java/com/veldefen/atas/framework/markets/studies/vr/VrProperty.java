/*
 * Describes the study's inputs and outputs for the framework: one integer period parameter, the
 * highs, lows and closes series borrowed from the chart's output series properties, and one output
 * series, main, drawn as a solid line. VrSettings uses the string constants as keys for its maps,
 * and Vr uses them to find its output series property. A single instance is created lazily through
 * a holder class.
 */
package com.veldefen.atas.framework.markets.studies.vr;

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

public class VrProperty
	extends StudyProperty
{
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	/**
	 * Taken from the algorithm so the property and the computation share one code; each parameter
	 * and series property below is tagged with it.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.VR.getCode();
	
	/**	Constructor */
	private VrProperty()
	{
		// The builders are static, so they can run as constructor arguments before the superclass
		// is initialized.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}
	
	/**	Build input parameter properties */
	private static final List<StudyParameterProperty> buildInputParameters()
	{
		// The index comes from the list size, so period takes index 0.
		final List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(1);
		
		/*	Period */
		parameterProperties.add(new StudyParameterProperty(parameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));
		
		/*	return */
		return parameterProperties;
	}
	
	/**	Build input series properties */
	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{
		// The adds below fix the input series order as highs, lows, closes.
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
		
		/*	Main */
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
	
	public static final VrProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The JVM initializes this holder on the first getInstance call, so the single VrProperty is
	 * built lazily and only once, even with concurrent callers.
	 */
	private static class SingletonHolder
	{
		private static final VrProperty INSTANCE = new VrProperty();
	}
}
