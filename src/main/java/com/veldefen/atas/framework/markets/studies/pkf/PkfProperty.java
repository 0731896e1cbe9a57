/*
 * Describes the study once for the whole program. It holds the study code, three input parameters
 * with defaults and allowed values, three input series borrowed from the chart's properties, and
 * two output series with drawing styles. The single PkfProperty is built lazily by the holder
 * class the first time getInstance runs. The string constants are the keys that PkfSettings reads
 * from its maps and that Pkf uses to find its output series.
 */
package com.veldefen.atas.framework.markets.studies.pkf;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.MvgAlgo;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DomainArrayType;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class PkfProperty extends StudyProperty
{
	public static final String		INPUT_PARAMETER_PERIOD	= "period";
	public static final String		INPUT_PARAMETER_SMA_PERIOD	= "smaPeriod";
	public static final String		INPUT_PARAMETER_SMA_ALGO	= "smaAlgo";

	/**
	 * Taken from the registered algorithm so the property and StudyAlgorithm.PKF share one code.
	 * It is set during class initialization, before the holder can call the constructor that
	 * passes it on.
	 */
	public static final String		STUDY_CODE			= StudyAlgorithm.PKF.getCode();

	public static final String		INPUT_SERIES_HIGHS = "highs";
	public static final String		INPUT_SERIES_LOWS = "lows";
	public static final String		INPUT_SERIES_CLOSES	= "closes";
	
	public static final String		OUTPUT_SERIES_PERCENT_K	= "percentK";
	public static final String		OUTPUT_SERIES_PERCENT_D	= "percentD";

	private PkfProperty()
	{
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 50d);
	}

	private static final List<StudyParameterProperty> buildInputParameters()
	{
		List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(3);

		// Each parameter's index is the list size at insertion, so period is 0, smaPeriod 1 and
		// smaAlgo 2; reordering these calls renumbers them. period defaults to 14 and smaPeriod to
		// 3, under the same IntegerRange.
		parameterProperties.add(new StudyParameterProperty(parameterProperties.size(), STUDY_CODE,
				INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 5541, 1)));

		parameterProperties.add(new StudyParameterProperty(parameterProperties.size(), STUDY_CODE,
				INPUT_PARAMETER_SMA_PERIOD, 3, new IntegerRange(1, 5541, 1)));
		// smaAlgo defaults to SMA and is limited to a domain of five moving average algorithms.
		parameterProperties
				.add(new StudyParameterProperty(parameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_SMA_ALGO,
						StudyAlgorithm.SMA, new DomainArrayType(new MvgAlgo[] { StudyAlgorithm.SMA,
								StudyAlgorithm.EMA, StudyAlgorithm.TMA, StudyAlgorithm.WMA, StudyAlgorithm.WSMA })));
	
		return parameterProperties;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties()
	{
		List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(3);
		// The input series reuse the chart's own output series properties, found by the same
		// highs, lows and closes names that PkfSettings uses as map keys.
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		seriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return seriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties()
	{
		List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>(2);
		// percentK gets index 0 and percentD index 1, each drawn as a solid line in a single
		// color; Pkf fetches both from the quote source through these properties.
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_PERCENT_K,
				new SeriesColor[] { new SeriesColor(0X0, 0X0, 0XCC) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		seriesProperties.add(new StudySeriesProperty(seriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_PERCENT_D,
				new SeriesColor[] { new SeriesColor(0X0, 0X99, 0X33) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return seriesProperties;
	}

	public static final PkfProperty getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The JVM initializes this holder only on its first use, which happens inside getInstance, and
	 * only once, so every caller receives the same instance.
	 */
	public static class SingletonHolder
	{
		private static final PkfProperty INSTANCE = new PkfProperty();

		private SingletonHolder()
		{
		}
	}
}
