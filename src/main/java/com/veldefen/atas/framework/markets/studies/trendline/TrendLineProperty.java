/*
 * Declares the trend line study's schema through one lazily created shared instance. It defines
 * three numeric inputs for slope and origin, one input series of timestamps taken from the chart's
 * outputs, and two output series, X and Y. TrendLineSettings reads its parameters through this
 * instance, and TrendLine looks up its output series properties here by the X and Y codes.
 */
package com.veldefen.atas.framework.markets.studies.trendline;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class TrendLineProperty extends StudyProperty {
	public final static String STUDY_CODE = "TRENDLINE";

	public final static String INPUT_PARAMETER_ORIGIN_X = "originX";

	public final static String INPUT_PARAMETER_SLOPE = "slope";
	public final static String INPUT_PARAMETER_ORIGIN_Y = "originY";

	public static final String INPUT_PARAMETER_STORE = "store";

	public final static String INPUT_SERIES_TIME_STAMPS = "times";

	public final static String OUTPUT_SERIES_X = "X";

	public final static String OUTPUT_SERIES_Y = "Y";

	private final static List<StudyParameterProperty> buildInputParameters() {
		final int CAPACITY = 3;
		final List<StudyParameterProperty> studyParameters = new ArrayList<StudyParameterProperty>(
				CAPACITY);

		// Each parameter's index is the list size before its add, so slope gets 0, originX 1 and
		// originY 2. The order of these add calls, not the order of the constants, sets the
		// indexes. All three parameters default to 0.0 and share the same symmetric range with a
		// 0.1 step.
		studyParameters
				.add(new StudyParameterProperty(studyParameters.size(), STUDY_CODE,
						INPUT_PARAMETER_SLOPE, 0.0, new DoubleRange(
								-999999999999.00, 999999999999.00, 0.1)));

		studyParameters
				.add(new StudyParameterProperty(studyParameters.size(), STUDY_CODE,
						INPUT_PARAMETER_ORIGIN_X, 0.0, new DoubleRange(
								-999999999999.00, 999999999999.00, 0.1)));

		studyParameters
				.add(new StudyParameterProperty(studyParameters.size(), STUDY_CODE,
						INPUT_PARAMETER_ORIGIN_Y, 0.0, new DoubleRange(
								-999999999999.00, 999999999999.00, 0.1)));
		return studyParameters;
	}

	private final static List<StudySeriesProperty> buildInputSeriesProperties() {
		final int CAPACITY = 1;
		final List<StudySeriesProperty> dataSeriesProperties = new ArrayList<StudySeriesProperty>(
				CAPACITY);
		// This literal equals INPUT_SERIES_TIME_STAMPS, the key under which TrendLineSettings
		// stores and reads the timestamp series.
		dataSeriesProperties.add(ChartProperty.getInstance()
				.getOutputSeriesProperty("times"));
		return dataSeriesProperties;
	}

	private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
		final int CAPACITY = 2;

		final List<StudySeriesProperty> dataSeriesProperties = new ArrayList<StudySeriesProperty>(
				CAPACITY);

		// X is declared with DRAW_NONE, so the timestamps it holds stay available as data and are
		// not plotted; only Y is drawn, as a line.
		dataSeriesProperties.add(new StudySeriesProperty(
				dataSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_X,
				new SeriesColor[] { new SeriesColor(184, 134, 11) }, DrawType.DRAW_NONE,
				DrawStyle.STYLE_SOLID));

		dataSeriesProperties.add(new StudySeriesProperty(
				dataSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_Y,
				new SeriesColor[] { new SeriesColor(0, 0, 0) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return dataSeriesProperties;

	}

	/**
	 * Every caller receives the same instance.
	 */
	public final static TrendLineProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private TrendLineProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
				buildOutputSeriesProperties());
	}

	/**
	 * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
	 * initialization runs that step only once.
	 */
	public static class SingletonHolder {
		private final static TrendLineProperty INSTANCE = new TrendLineProperty();

		private SingletonHolder() {
		}
	}
}
