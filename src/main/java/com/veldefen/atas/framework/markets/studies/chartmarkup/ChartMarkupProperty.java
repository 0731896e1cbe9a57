/*
 * Describes the CHART_MARKUP study to the framework through one lazily created shared instance:
 * its three input parameters, six input series and six output series. The parameters are side
 * (bid, ask or last, default bid), markup (a double, default 0.0001) and markup unit (priceValue
 * or percent, default priceValue). The input series are the chart study's own output series, so
 * this study reads the chart's opens, highs, lows, closes, times and volumes. ChartMarkup requests
 * its outputs by these names, and ChartMarkupAlgo and ChartMarkupSettings compare against the
 * string constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.chartmarkup;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StringDomain;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

/**
 * Properties of the ChartMarkup.
 */
public class ChartMarkupProperty extends StudyProperty {

	/**
	 * Holder idiom: INSTANCE is created when SingletonHolder is first initialized, and Java class
	 * initialization makes that creation happen once across threads.
	 */
	public static class SingletonHolder {

		private static final ChartMarkupProperty INSTANCE = new ChartMarkupProperty();

		private SingletonHolder() {}
	}

	public static final String STUDY_CODE = "CHART_MARKUP";
	public final static String INPUT_PARAMETER_SIDE = "side";
	/**
	 * Side values: ChartMarkupAlgo raises prices for ask, lowers them for bid and leaves them
	 * unchanged for last.
	 */
	public final static String PARAMETER_SIDE_BID = "bid";
	public final static String PARAMETER_SIDE_ASK = "ask";
	public final static String PARAMETER_SIDE_LAST = "last";

	public final static String[] SIDES = { PARAMETER_SIDE_BID, PARAMETER_SIDE_ASK, PARAMETER_SIDE_LAST };

	public final static String INPUT_PARAMETER_MARKUP_UNIT = "markupUnit";
	public final static String PRICE_VALUE_MARKUP_UNIT = "priceValue";
	/**
	 * Only this unit makes the markup a percentage; the algorithm reads every other value as a
	 * price offset.
	 */
	public final static String PERCENT_MARKUP_UNIT = "percent";
	public final static String[] MARKUP_UNITS = { PRICE_VALUE_MARKUP_UNIT, PERCENT_MARKUP_UNIT };

	public final static String INPUT_PARAMETER_MARKUP = "markup";

	/**
	 * Output and input series codes share the same strings, so a series keeps its name from the
	 * chart through to this study's outputs.
	 */
	public final static String OUTPUT_SERIES_OPENS = "opens";
	public final static String OUTPUT_SERIES_HIGHS = "highs";
	public final static String OUTPUT_SERIES_LOWS = "lows";
	public final static String OUTPUT_SERIES_CLOSES = "closes";

	public static final String OUTPUT_SERIES_TIMESTAMPS = "times";
	public final static String OUTPUT_SERIES_VOLUMES = "volumes";

	public final static String INPUT_SERIES_OPENS = "opens";
	public final static String INPUT_SERIES_HIGHS = "highs";
	public final static String INPUT_SERIES_LOWS = "lows";
	public final static String INPUT_SERIES_CLOSES = "closes";

	public static final String INPUT_SERIES_TIME_STAMPS = "times";
	public final static String INPUT_SERIES_VOLUMES = "volumes";

	/**
	 * Boxed bounds used to build the markup parameter's range.
	 */
	public final static Double DOUBLE_MIN_NORMAL = Double.MIN_NORMAL;
	public final static Double DOUBLE_MIN_VALUE = Double.MIN_VALUE;
	public final static Double DOUBLE_MAX_VALUE = Double.MAX_VALUE;

	/**
	 * Returns the instance of this property.
	 * 
	 * @return instance of ChartMarkupProperty.
	 */
	public final static ChartMarkupProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>();

		// Each parameter's index is the list size at insertion, so indices 0, 1 and 2 match list
		// order: side, markup, markup unit.
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE,
					INPUT_PARAMETER_SIDE, PARAMETER_SIDE_BID, new StringDomain( SIDES )));

		// Markup may be negative or positive across the whole finite double range; its default is
		// 0.0001.
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE,
					INPUT_PARAMETER_MARKUP, 0.0001, new DoubleRange( -DOUBLE_MAX_VALUE,
								DOUBLE_MAX_VALUE, DOUBLE_MIN_NORMAL )));

		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE,
					ChartMarkupProperty.INPUT_PARAMETER_MARKUP_UNIT, PRICE_VALUE_MARKUP_UNIT,
					new StringDomain( MARKUP_UNITS )));

		return inputParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>( 4 );

		// Input series are taken from ChartProperty using the output-series constants, whose
		// strings equal the input-series constants declared here.
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_OPENS ));
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_HIGHS ));
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_LOWS ));
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_CLOSES ));

		inputSeries
			.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_TIMESTAMPS ));
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( OUTPUT_SERIES_VOLUMES ));

		return inputSeries;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>( 4 );

		// Indices follow insertion order, which puts volumes at 4 and times at 5, the reverse of
		// the order the constants are declared in.
		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_OPENS, new SeriesColor[] { SeriesColor.OPENS_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));
		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_HIGHS, new SeriesColor[] { SeriesColor.HIGHS_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));
		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_LOWS, new SeriesColor[] { SeriesColor.LOWS_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));
		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_CLOSES, new SeriesColor[] { SeriesColor.CLOSES_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));

		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_VOLUMES, new SeriesColor[] { SeriesColor.OPENS_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));
		outputSeries.add( new StudySeriesProperty( outputSeries.size(), STUDY_CODE,
					OUTPUT_SERIES_TIMESTAMPS, new SeriesColor[] { SeriesColor.TIMES_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID ));

		return outputSeries;
	}

	private ChartMarkupProperty() {
		// Each of the three lists is built once, for the single shared instance.
		super( STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties() );
	}
}
