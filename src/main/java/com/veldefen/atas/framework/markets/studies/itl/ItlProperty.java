/*
 * Describes the ITL study to the framework: its code, one double parameter, the close series it
 * reads and the two lines it draws. The one instance is built lazily by a holder class and passes
 * the lists from the static helpers to StudyProperty. The string constants are the keys that
 * ItlSettings and Itl use to look up the parameter and the series.
 */
package com.veldefen.atas.framework.markets.studies.itl;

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

public class ItlProperty
	extends StudyProperty
{
	/**
	 * Taken from the algorithm, so this property and StudyAlgorithm.ITL share one code.
	 */
	public static final String		STUDY_CODE								= StudyAlgorithm.ITL.getCode();

	public static final String		INPUT_SERIES_CLOSES						= "closes";

	public static final String		INPUT_PARAMETER_ALPHA					= "alpha";

	public static final String		OUTPUT_SERIES_ITREND					= "itrend";
	public static final String		OUTPUT_SERIES_LAG						= "lag";

	private ItlProperty()
	{
		super( STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties() );
	}

	private static List<StudyParameterProperty> buildInputParameters()
	{
		final List<StudyParameterProperty> discreteParameters = new ArrayList<StudyParameterProperty>( 1 );
		// The sole parameter, index 0, is a double that defaults to 0.07, with DoubleRange(0.01,
		// 100, 0.001); ItlSettings reads it with Double.class.
		discreteParameters.add( new StudyParameterProperty( discreteParameters.size(), STUDY_CODE, INPUT_PARAMETER_ALPHA, 0.07D, new DoubleRange( 0.01D, 100D, 0.001D ) ) );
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
		final List<StudySeriesProperty> potentialSeriesProperies = new ArrayList<StudySeriesProperty>( 1 );
		// itrend is index 0 and lag is index 1, both taken from the list size, so this order fixes
		// their numbering. Itl requests each series with its property.
		potentialSeriesProperies.add( new StudySeriesProperty( potentialSeriesProperies.size(), STUDY_CODE, OUTPUT_SERIES_ITREND, new SeriesColor[]{SeriesColor.PRIMARY_LINE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ) );
		potentialSeriesProperies.add( new StudySeriesProperty( potentialSeriesProperies.size(), STUDY_CODE, OUTPUT_SERIES_LAG, new SeriesColor[]{SeriesColor.SECONDARY_LINE}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ) );
		return potentialSeriesProperies;
	}

	public static class SingletonHolder {
		/**
		 * Created the first time getInstance touches the holder class. By then STUDY_CODE and the
		 * other constants are set, and the build helpers read them.
		 */
		private final static ItlProperty INSTANCE = new ItlProperty();

		private SingletonHolder() {}
	}

	public static final ItlProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}


}
