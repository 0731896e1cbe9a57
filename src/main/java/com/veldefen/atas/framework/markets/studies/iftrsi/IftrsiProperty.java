/*
 * Describes the IFTRSI study to the framework: its code, its two integer parameters, the close
 * series it reads and the single line it draws. The one instance is built lazily by a holder class
 * and passes the three lists from the static helpers to StudyProperty. The string constants are
 * the keys that IftrsiSettings and Iftrsi use to look up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.iftrsi;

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

public class IftrsiProperty
	extends StudyProperty
{
	/**
	 * Taken from the algorithm, so this property and StudyAlgorithm.IFTRSI share one code.
	 */
	public static final String		STUDY_CODE								= StudyAlgorithm.IFTRSI.getCode();

	public static final String		INPUT_SERIES_CLOSES						= "closes";

	public static final String		INPUT_PARAMETER_PERIOD					= "period";
	public static final String		INPUT_PARAMETER_SMOOTHED_PERIOD			= "smoothedPeriod";

	public static final String		OUTPUT_SERIES_MAIN						= "main";

	private IftrsiProperty()
	{
		super( STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties() );
	}

	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> discreteParameters = new ArrayList<StudyParameterProperty>( 1 );
		// Each parameter's index is the list size before it is added, so period is 0 and
		// smoothedPeriod is 1, and reordering these lines renumbers them. Period defaults to 14,
		// with IntegerRange(10, 100, 1).
		discreteParameters.add( new StudyParameterProperty( discreteParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14, new IntegerRange( 10, 100, 1 ) ) );
		// Defaults to 9, with IntegerRange(3, 100, 1); with both defaults the study needs 14 + 9 =
		// 23 closes.
		discreteParameters.add( new StudyParameterProperty( discreteParameters.size(), STUDY_CODE, INPUT_PARAMETER_SMOOTHED_PERIOD, 9, new IntegerRange( 3, 100, 1 ) ) );
		return discreteParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties()
	{
		final List<StudySeriesProperty> seriesProperties = new ArrayList<StudySeriesProperty>( 1 );
		// The input is the chart's own closes output series, so this study is fed from the chart
		// rather than declaring a new series.
		seriesProperties.add( ChartProperty.getInstance().getOutputSeriesProperty( INPUT_SERIES_CLOSES ) );
		return seriesProperties;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> potentialSeriesProperties = new ArrayList<StudySeriesProperty>( 1 );
		// The sole output, index 0, is drawn as a solid line; Iftrsi requests its main series with
		// this property.
		potentialSeriesProperties.add( new StudySeriesProperty( potentialSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor( 0, 153, 51 )}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ) );
		return potentialSeriesProperties;
	}

	public static class SingletonHolder {
		/**
		 * Created the first time getInstance touches the holder class. By then this class's static
		 * constants, such as STUDY_CODE, are already set, and the build helpers read them.
		 */
		private final static IftrsiProperty INSTANCE = new IftrsiProperty();

		private SingletonHolder() {}
	}

	public static final IftrsiProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}


}
