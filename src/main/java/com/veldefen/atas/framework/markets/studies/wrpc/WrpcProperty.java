/*
 * Describes the RSI price-level study: six integer parameters, the chart's closes as input, and
 * four solid output lines. A lazily created singleton holds the description, built from the static
 * builders. Each builder numbers its entries by list position, so the add order fixes the
 * ordinals. The string constants are the keys for parameters and series, and Wrpc uses the output
 * keys to fetch its four series.
 */
package com.veldefen.atas.framework.markets.studies.wrpc;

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

public class WrpcProperty extends StudyProperty {

	/**
	 * @return singleton instance
	 */
	public final static WrpcProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private WrpcProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private final static List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> studyParameterProperties = new ArrayList<StudyParameterProperty>(6);

		// Period defaults to 34, and every parameter here is limited to 1 to 100.
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 34, new IntegerRange(
		                1, 100, 1)));
		
		// A smoothing of 1 makes the EMA factor in WrpcAlgo 2/(1+1) = 1.0.
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_SMOOTHING, 1, new IntegerRange(
		                1, 100, 1)));
		
		// Overbought 70 and oversold 30 are RSI levels, and the algorithm subtracts each from the
		// RSI.
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_OVERBOUGHT, 70, new IntegerRange(
		                1, 100, 1)));
		
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_OVERSOLD, 30, new IntegerRange(
		                1, 100, 1)));
		
		// The neutral zone defaults of 55 and 45 lie between the oversold and overbought defaults.
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_UPPER_NEUTRAL_ZONE, 55, new IntegerRange(
		                1, 100, 1)));
		
		studyParameterProperties.add(new StudyParameterProperty(studyParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_LOWER_NEUTRAL_ZONE, 45, new IntegerRange(
		                1, 100, 1)));
			

		return studyParameterProperties;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> studySeriesProperties = new ArrayList<StudySeriesProperty>(1);
		// The closes description comes from the chart study, so this study reads the chart's close
		// prices.
		studySeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return studySeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> studySeriesProperties = new ArrayList<StudySeriesProperty>(4);

		// Four solid lines at ordinals 0 to 3. s1 follows the smoothed overbought offset, s2 the
		// oversold one, s3 the lower neutral zone and s4 the upper one.
		studySeriesProperties.add(new StudySeriesProperty(studySeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S1, new SeriesColor[] { new SeriesColor(156,15,15)}, DrawType.DRAW_LINE,
		                DrawStyle.STYLE_SOLID));
		
		studySeriesProperties.add(new StudySeriesProperty(studySeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S2, new SeriesColor[] { new SeriesColor(156,15,86)}, DrawType.DRAW_LINE,
		                DrawStyle.STYLE_SOLID));
		
		studySeriesProperties.add(new StudySeriesProperty(studySeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S3, new SeriesColor[] { new SeriesColor(106,0,86)}, DrawType.DRAW_LINE,
		                DrawStyle.STYLE_SOLID));
		
		studySeriesProperties.add(new StudySeriesProperty(studySeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_S4, new SeriesColor[] { new SeriesColor(29,10,85)}, DrawType.DRAW_LINE,
		                DrawStyle.STYLE_SOLID));

		return studySeriesProperties;
	}

	/**
	 * Instance holder for wait-free thread-safe initialization on demand
	 *
	 */
	public static class SingletonHolder {
		/**
		 * The nested holder delays construction until getInstance, after the outer static strings
		 * the constructor reads are set; an eager instance declared above them would see null.
		 */
		private final static WrpcProperty INSTANCE = new WrpcProperty();

		private SingletonHolder() {}
	}

	public final static String	STUDY_CODE						= StudyAlgorithm.WRPC.getCode();

	/**
	 * Input series
	 */
	public final static String	INPUT_SERIES_CLOSES				= "closes";
	
	/**
	 * Parameters
	 */
	public final static String	INPUT_PARAMETER_PERIOD 			= "period";
	public final static String	INPUT_PARAMETER_SMOOTHING 		= "smoothing";
	public final static String	INPUT_PARAMETER_OVERBOUGHT 		= "overbought";
	public final static String	INPUT_PARAMETER_OVERSOLD 		= "oversold";
	public final static String	INPUT_PARAMETER_UPPER_NEUTRAL_ZONE = "upperNeutralZone";
	public final static String	INPUT_PARAMETER_LOWER_NEUTRAL_ZONE = "lowerNeutralZone";
	
	/**
	 * Output series
	 */
	public final static String	OUTPUT_SERIES_S1				= "s1";
	public final static String	OUTPUT_SERIES_S2				= "s2";
	public final static String	OUTPUT_SERIES_S3				= "s3";
	public final static String	OUTPUT_SERIES_S4				= "s4";
}
