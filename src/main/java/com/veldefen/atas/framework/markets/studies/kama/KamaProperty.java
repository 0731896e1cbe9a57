/*
 * Describes the KAMA study to the framework. It gives the study code, three integer parameters
 * with defaults and ranges, the chart's closes series as the single input, and one solid line
 * output named main. The nested holder class builds the one instance the first time getInstance
 * runs. Kama and KamaSettings take their series codes, parameter codes and parameter values
 * through it.
 */
package com.veldefen.atas.framework.markets.studies.kama;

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

public class KamaProperty extends StudyProperty
{
	//
	// Part 1 - Static Definitions
	//

	public static final String STUDY_CODE = StudyAlgorithm.KAMA.getCode();


	//
	// Part 2 - Inputs/Outputs definition
	//

	public static final String INPUT_PARAMETER_FAST    = "fast";
	public static final String INPUT_PARAMETER_SLOW    = "slow";
	public static final String INPUT_PARAMETER_PERIOD  = "period";

	public static final String INPUT_SERIES_CLOSES     = "closes";

	public static final String OUTPUT_SERIES_MAIN      = "main";


	//
	// Part 3 - Constructor
	//

	private KamaProperty()
	{
		// The builder calls read STUDY_CODE, which is already set because getInstance, a static
		// member of this class, initialises KamaProperty before the holder constructs anything.
		super(STUDY_CODE,
		      buildInputParameters(),
		      buildInputSeriesProperties(),
		      buildOutputSeriesProperties(),
		      true);
	}

	public static final KamaProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(3);

		// result.size() gives each parameter its position, 0, 1 and 2, in insertion order. The
		// defaults are fast 2, slow 30 and period 10, each with IntegerRange(2, 100, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_FAST, 2, new IntegerRange(2, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_SLOW, 30, new IntegerRange(2, 100, 1)));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(2, 100, 1)));

		return result;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// The input reuses the chart study's output property for closes, so this code has to name
		// a series the chart study exposes.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return result;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// Kama fetches its quote through this property by OUTPUT_SERIES_MAIN, so renaming the code
		// changes which series it receives.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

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
		private static final KamaProperty INSTANCE = new KamaProperty();
		private SingletonHolder(){}
	}
}
