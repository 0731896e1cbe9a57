/*
 * Describes the NEF study as a lazily created singleton: its code, one integer period parameter,
 * two input series reused from the chart study's high and low outputs, and one main output drawn
 * as a line. The holder class creates the instance on the first getInstance call. Its constructor
 * passes the built lists, plus a true flag, to StudyProperty. NefSettings and Nef use the key
 * constants to look up values.
 */
package com.veldefen.atas.framework.markets.studies.nef;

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

public class NefProperty extends StudyProperty
{

	/**
	 * Shares its code with the NEF algorithm.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.NEF.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_MAIN = "main";


	/**
	 * Class initialization creates INSTANCE once, on first access, with no explicit locking.
	 */
	public static class SingletonHolder
	{
		private static final NefProperty INSTANCE = new NefProperty();

		private SingletonHolder()
		{
		}
	}

	public static final NefProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// List position 0. The period defaults to 15, within IntegerRange(1, 999, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 15, new IntegerRange(1, 999, 1)));
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);
		// Input order is highs then lows, each the chart study's output property of the same name.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// One output, a solid line in colour (240, 100, 40).
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(240, 100, 40) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	private NefProperty()
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

}
