/*
 * Describes the STARC study's metadata and passes it to StudyProperty under the code of
 * StudyAlgorithm.STARC. It defines MA period, ATR period and ATR multiplier parameters, three
 * price inputs taken from the chart study, and three drawn outputs. A shared instance is built
 * lazily in a nested holder and read by Starc and StarcSettings for names and codes.
 */
package com.veldefen.atas.framework.markets.studies.starc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.DoubleRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class StarcProperty extends StudyProperty {

	public static final String INPUT_PARAMETER_ATR_MULTIPLIER	= "atrMultiplier";
	public static final String	INPUT_PARAMETER_ATR_PERIOD		= "atrPeriod";
	public static final String	INPUT_PARAMETER_MA_PERIOD		= "maPeriod";

	public static final String	INPUT_SERIES_HIGHS				= "highs";
	public static final String	INPUT_SERIES_LOWS				= "lows";
	public static final String	INPUT_SERIES_CLOSES				= "closes";

	public static final String	OUTPUT_SERIES_UPPER				= "upper";
	public static final String	OUTPUT_SERIES_CENTER			= "center";
	public static final String	OUTPUT_SERIES_LOWER				= "lower";

	/**
	 * This is not a compile-time constant; it is set when this class initializes. That happens
	 * before getInstance can trigger the holder, so the builders see it set.
	 */
	public static final String	STUDY_CODE						= StudyAlgorithm.STARC.getCode();

	/**
	 * The holder creates INSTANCE only on its own first initialization. getInstance triggers that
	 * initialization, and JVM class initialization makes it happen once.
	 */
	public static class SingletonHolder {
		private static final StarcProperty INSTANCE = new StarcProperty(null);

		private SingletonHolder() {}
	}

	public static final StarcProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(3);
		// Indexes come from the list size: MA period gets 0, ATR period 1 and the multiplier 2.
		// Both periods default to 14 with range arguments 10, 100, 1. The multiplier defaults to
		// 1.6 with arguments 0.01, 100, 0.001.
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_MA_PERIOD, 14, new IntegerRange(10, 100, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_ATR_PERIOD, 14, new IntegerRange(10, 100, 1)));
		inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_ATR_MULTIPLIER, 1.6d, new DoubleRange(0.01d, 100d, 0.001d)));
		return inputParameters;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Each input description is looked up in the chart study's output series under the same
		// name as the input constant.
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputSeriesProperties;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
		// Indexes 0 to 2 follow the order upper, center, lower. Each output has a one-element
		// colour array and is drawn as a solid line.
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_UPPER, new SeriesColor[] { new SeriesColor(165, 42, 42) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_CENTER, new SeriesColor[] { new SeriesColor(65, 105, 225) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_LOWER, new SeriesColor[] { new SeriesColor(184, 134, 11) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

	public StarcProperty(StarcProperty property) {
		this();
	}

	private StarcProperty() {
		// The builders are static because nothing may use the instance before super returns. The
		// final argument here is true, where SscProperty passes false.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}

}
