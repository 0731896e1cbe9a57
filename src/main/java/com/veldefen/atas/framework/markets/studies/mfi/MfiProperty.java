/*
 * Describes the money-flow study to the framework: its code, one integer parameter, four input
 * series and one drawn output series. A single instance is created on first use through a holder
 * class. Its constructor passes the three lists built by the static helpers to the superclass. The
 * string constants are the keys that MfiSettings and Mfi use to look up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.mfi;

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

public class MfiProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.MFI.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_MAIN = "main";

	/**
	 * The JVM initializes this holder on first access from getInstance, after MfiProperty's own
	 * static fields, so STUDY_CODE is already set when the builders run.
	 */
	public static class SingletonHolder {

		private static final MfiProperty INSTANCE = new MfiProperty();

		private SingletonHolder() {}
	}

	public static final MfiProperty getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters() {

		final List<StudyParameterProperty> inputParameters = new ArrayList<>( 1 );

		// The index comes from the list size, so it is 0 here and each entry's index equals its
		// position in the list. The default period is 14, with range values 1, 999 and 1.
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf( 14 ), new IntegerRange( Integer.valueOf(1), Integer.valueOf( 999 ), Integer.valueOf(1) ) ) );

		return inputParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {

		final List<StudySeriesProperty> inputSeries = new ArrayList<>( 4 );

		// Reuses the chart study's own output series descriptions, in the order highs, lows,
		// closes, volumes; the literal names match the INPUT_SERIES constants.
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "highs" ) );
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "lows" ) );
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "closes" ) );
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "volumes" ) );

		return inputSeries;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {

		final List<StudySeriesProperty> outputSeries = new ArrayList<>( 1 );

		// One output at index 0, drawn as a solid line in the default line color.
		outputSeries.add( new StudySeriesProperty(	outputSeries.size(),
													STUDY_CODE,
													OUTPUT_SERIES_MAIN,
													new SeriesColor[] { SeriesColor.DEFAULT_LINE },
													DrawType.DRAW_LINE,
													DrawStyle.STYLE_SOLID ) );

		return outputSeries;
	}

	private MfiProperty() {

		super( 	STUDY_CODE, 
				buildInputParameters(), 
				buildInputSeriesProperties(),
				buildOutputSeriesProperties() );
	}
}
