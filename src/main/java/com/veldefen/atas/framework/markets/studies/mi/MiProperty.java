/*
 * Describes the mass-index study to the framework: its code, three integer parameters, the high
 * and low input series and one drawn output series. The single instance is created on the first
 * getInstance call through a holder class. It passes the lists from the static builders to the
 * superclass. The string constants are the keys that MiSettings uses to look up parameters and
 * series.
 */
package com.veldefen.atas.framework.markets.studies.mi;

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

public class MiProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.MI.getCode();

	public static final String INPUT_PARAMETER_DOUBLE_PERIOD = "doublePeriod";
	public static final String INPUT_PARAMETER_SINGLE_PERIOD = "singlePeriod";
	public static final String INPUT_PARAMETER_MASS_PERIOD = "massPeriod";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_MAIN = "main";

	/**
	 * The JVM initializes this holder on first access from getInstance, after MiProperty's static
	 * fields, so STUDY_CODE is set when the builders read it.
	 */
	public static class SingletonHolder {

		private static final MiProperty INSTANCE = new MiProperty();

		private SingletonHolder() {}
	}

	public static final MiProperty getInstance() {

		return SingletonHolder.INSTANCE;
	}

	private static List<StudyParameterProperty> buildInputParameters() {

		final List<StudyParameterProperty> inputParameters = new ArrayList<>( 3 );

		// Indexes follow the add order, so single is 0, double is 1 and mass is 2, which differs
		// from the order the constants are declared in. The defaults are 9, 9 and 25, each with
		// range values 3, 100 and 1.
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SINGLE_PERIOD, Integer.valueOf( 9 ), new IntegerRange( Integer.valueOf(3), Integer.valueOf( 100 ), Integer.valueOf(1) ) ) );
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_DOUBLE_PERIOD, Integer.valueOf( 9 ), new IntegerRange( Integer.valueOf(3), Integer.valueOf( 100 ), Integer.valueOf(1) ) ) );
		inputParameters.add( new StudyParameterProperty( inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_MASS_PERIOD, Integer.valueOf( 25 ), new IntegerRange( Integer.valueOf(3), Integer.valueOf( 100 ), Integer.valueOf(1) ) ) );

		return inputParameters;
	}

	private static List<StudySeriesProperty> buildInputSeriesProperties() {

		final List<StudySeriesProperty> inputSeries = new ArrayList<>( 2 );

		// Reuses the chart study's output series descriptions; the literal names match
		// INPUT_SERIES_HIGHS and INPUT_SERIES_LOWS.
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "highs" ) );
		inputSeries.add( ChartProperty.getInstance().getOutputSeriesProperty( "lows" ) );

		return inputSeries;
	}

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {

		final List<StudySeriesProperty> outputSeries = new ArrayList<>( 3 );

		// One output at index 0, drawn as a solid line with a fixed color.
		outputSeries.add( new StudySeriesProperty(	outputSeries.size(),
													STUDY_CODE,
													OUTPUT_SERIES_MAIN,
													new SeriesColor[] { new SeriesColor( 165, 42, 42 ) },
													DrawType.DRAW_LINE,
													DrawStyle.STYLE_SOLID ) );

		return outputSeries;
	}

	private MiProperty() {

		super( 	STUDY_CODE,
				buildInputParameters(),
				buildInputSeriesProperties(),
				buildOutputSeriesProperties() );
	}

}
