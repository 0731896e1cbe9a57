/*
 * Describes the KARB study: its code, four integer parameters with defaults and ranges, the
 * chart's closes series as its one input, and three solid line outputs named high, low and
 * oscillator, each in its own colour. The nested holder builds the one instance on the first
 * getInstance call. Karb uses the output codes declared here to fetch its quotes, and KarbSettings
 * uses the parameter and series codes to read its inputs.
 */
package com.veldefen.atas.framework.markets.studies.karb;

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

public class KarbProperty extends StudyProperty
{
	//
	// Part 1 - Static Definitions
	//

	public static final String STUDY_CODE = StudyAlgorithm.KARB.getCode();


	//
	// Part 2 - Inputs/Outputs definition
	//

	public static final String INPUT_PARAMETER_LONG_LEG     = "longLeg";
	public static final String INPUT_PARAMETER_SHORT_LEG    = "shortLeg";
	public static final String INPUT_PARAMETER_MULTI_W      = "multiW";
	public static final String INPUT_PARAMETER_MULTI_LEG    = "multiLeg";

	public static final String INPUT_SERIES_CLOSES          = "closes";

	public static final String OUTPUT_SERIES_HIGH           = "high";
	public static final String OUTPUT_SERIES_LOW     = "low";
	public static final String OUTPUT_SERIES_OSCILLATOR     = "oscillator";


	//
	// Part 3 - Constructor
	//

	private KarbProperty()
	{
		// The builder calls run as arguments and read STUDY_CODE, which this class's
		// initialisation has already set before the holder constructs the instance.
		super(STUDY_CODE,
		      buildInputParameters(),
		      buildInputSeriesProperties(),
		      buildOutputSeriesProperties());
	}

	public static final KarbProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(4);

		// Positions 0 to 3 come from result.size(). The defaults are longLeg 35, shortLeg 1,
		// multiW 1 and multiLeg 10, with IntegerRange(10, 100, 1) for longLeg and multiLeg and
		// IntegerRange(1, 100, 1) for the other two.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_LONG_LEG, 35, new IntegerRange(10, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_SHORT_LEG, 1, new IntegerRange(1, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_MULTI_W, 1, new IntegerRange(1, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_MULTI_LEG, 10, new IntegerRange(10, 100, 1)));

		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// The input reuses the chart study's output property for closes, so this code has to be
		// one the chart study exposes.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		// Insertion order fixes the positions: 0 for high, 1 for low and 2 for oscillator.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_HIGH, new SeriesColor[]{new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_LOW, new SeriesColor[]{new SeriesColor(255, 102, 0)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_OSCILLATOR, new SeriesColor[]{new SeriesColor(51, 153, 255)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return result;
	}


	//
	// Part 4 - Singleton implementation
	//

	public static class SingletonHolder
	{
		/**
		 * Java class initialisation builds INSTANCE once, on the first access to the holder.
		 */
		private static final KarbProperty INSTANCE = new KarbProperty();
		private SingletonHolder(){}
	}
}
