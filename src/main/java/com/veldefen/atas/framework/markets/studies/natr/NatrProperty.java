/*
 * Describes the NATR study as a lazily created singleton: its code, one integer period parameter,
 * three input series reused from the chart study's high, low and close outputs, and one output
 * series named main, drawn as a line. The holder class builds the instance on the first
 * getInstance call. Its constructor passes the three built lists to StudyProperty. NatrSettings
 * and Natr use the key constants here to look up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.natr;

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

public class NatrProperty extends StudyProperty
{

	/**
	 * Taken from the NATR algorithm, so the property and the algorithm share one code.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.NATR.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_MAIN = "main";


	/**
	 * Java runs class initialization once, on first access, so INSTANCE is created lazily without
	 * explicit locking.
	 */
	public static class SingletonHolder
	{
		private static final NatrProperty INSTANCE = new NatrProperty();

		private SingletonHolder()
		{
		}
	}

	public static final NatrProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
		// The first argument is the list position, 0 here. The period defaults to 15, within
		// IntegerRange(1, 1006, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 15, new IntegerRange(1, 1006, 1)));
		return result;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
		// Input order is highs, lows, closes, each the chart study's output property of the same
		// name.
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return result;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// The single output is drawn as a solid line in colour (0, 153, 51).
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	private NatrProperty()
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

}
