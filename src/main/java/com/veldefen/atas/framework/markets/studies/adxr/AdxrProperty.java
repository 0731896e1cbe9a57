/*
 * Describes the ADXR study as a lazily created singleton. It declares two integer parameters,
 * period and smthPeriod, each defaulting to 14. It declares three input series reused from the
 * chart study's high, low and close outputs, and one output named main drawn as a solid brown
 * line. AdxrSettings reads parameters and inputs by these same names, and Adxr fetches the main
 * output property through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.adxr;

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

/**
 * All descriptors are built once, in the private constructor, when the holder class first loads.
 */
public class AdxrProperty extends StudyProperty {

	/** The Constant INPUT_PARAMETER_PERIOD. */
	public static final String INPUT_PARAMETER_PERIOD = "period";
	/**
	 * Smoothing-period key. AdxrSettings throws IllegalArgumentException when getParameterValue
	 * yields no value for it.
	 */
	public static final String INPUT_PARAMETER_PERIOD_SMTH = "smthPeriod";

	/** The Constant OUTPUT_SERIES_MAIN. */
	public static final String OUTPUT_SERIES_MAIN = "main";

	/** The Constant STUDY_CODE. */
	public static final String STUDY_CODE = StudyAlgorithm.ADXR.getCode();
	
	/** The Constant INPUT_SERIES_CLOSES. */
	public static final String INPUT_SERIES_CLOSES = "closes";

	/** The Constant INPUT_SERIES_HIGHS. */
	public static final String INPUT_SERIES_HIGHS = "highs";

	/** The Constant INPUT_SERIES_LOWS. */
	public static final String INPUT_SERIES_LOWS = "lows";

	/**
	 * Gets the single instance of AdxrProperty.
	 * 
	 * @return single instance of AdxrProperty
	 */
	public static final AdxrProperty getInstance() {
		// The holder builds the instance on first call. By then STUDY_CODE, a runtime value rather
		// than a compile-time constant, is already set for the builders to use.
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Builds the input parameters.
	 * 
	 * @return the list
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		// Each parameter's index is the list size at insertion, so period is 0 and smthPeriod is
		// 1.
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
		// Both parameters default to 14, with a range built from 1, 1003 and 1.
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(14), new IntegerRange(Integer
				.valueOf(1), Integer.valueOf(1003), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_SMTH, Integer.valueOf(14), new IntegerRange(Integer
				.valueOf(1), Integer.valueOf(1003), Integer.valueOf(1))));
		return result;
	}

	/**
	 * Builds the input series properties.
	 * 
	 * @return the list
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

		// Inputs reuse the chart study's output descriptors instead of defining new ones.
		final ChartProperty chartProperty = ChartProperty.getInstance();

		// Added in the order highs, lows, closes, so their list positions are 0, 1 and 2.
		result.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		result.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_LOWS));
		result.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return result;
	}

	/**
	 * Builds the output series properties.
	 * 
	 * @return the list
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
		// A single output at index 0, drawn as a solid line with one brown color.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.BROWN },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		return result;
	}

	/**
	 * Instantiates a new adxr property.
	 */
	private AdxrProperty() {
		// The last argument evaluates to 100, twice the 50 that AdxProperty passes in the same
		// position.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(),
				2d * 50d);

	} 

	/**
	 * The Class SingletonHolder.
	 */
	public static class SingletonHolder {

		/** The instance. */
		private static final AdxrProperty INSTANCE = new AdxrProperty();

		/**
		 * The private constructor stops the holder itself from being instantiated.
		 */
		private SingletonHolder() {}
	}

}
