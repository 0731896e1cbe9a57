package com.veldefen.atas.framework.markets.studies.adx;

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
 * The Class AdxProperty.
 */
public class AdxProperty extends StudyProperty {
	/**
	 * Keys used in the parameter and series maps read by AdxSettings.
	 */
	public static final String INPUT_PARAMETER_PERIOD_DX = "dxPeriod";

	/** The Constant INPUT_PARAMETER_PERIOD_SMTH. */
	public static final String INPUT_PARAMETER_PERIOD_SMTH = "smthPeriod";

	/** The Constant INPUT_SERIES_CLOSES. */
	public static final String INPUT_SERIES_CLOSES = "closes";

	/** The Constant INPUT_SERIES_HIGHS. */
	public static final String INPUT_SERIES_HIGHS = "highs";

	/** The Constant INPUT_SERIES_LOWS. */
	public static final String INPUT_SERIES_LOWS = "lows";

	/** The Constant OUTPUT_SERIES_MAIN. */
	public static final String OUTPUT_SERIES_MAIN = "main";

	/**
	 * Builds the input parameters.
	 * 
	 * @return the list
	 */
	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
		// The index comes from result.size(), so the order of adds fixes the parameter index:
		// dxPeriod is 0, smthPeriod is 1. Both default to 14 with IntegerRange(1, 1001, 1).
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_DX, Integer.valueOf(14), new IntegerRange(Integer.valueOf(1),
				Integer.valueOf(1001), Integer.valueOf(1))));
		result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_SMTH, Integer.valueOf(14), new IntegerRange(Integer
				.valueOf(1), Integer.valueOf(1001), Integer.valueOf(1))));
		return result;
	}

	/**
	 * Builds the input series properties.
	 * 
	 * @return the list
	 */
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(3);

		final ChartProperty chartProperty = ChartProperty.getInstance();

		// Inputs reuse the chart's output series of the same names, in the order highs, lows,
		// closes.
		properties.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_HIGHS));
		properties.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_LOWS));
		properties.add(chartProperty.getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		return properties;
	}

	/**
	 * Builds the output series properties.
	 * 
	 * @return the list
	 */
	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);

		// One output, main, drawn as a solid line in RGB(0, 153, 51).
		properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return properties;
	}

	/**
	 * Gets the single instance of AdxProperty.
	 * 
	 * @return single instance of AdxProperty
	 */
	public static final AdxProperty getInstance() {
		// Holder idiom: INSTANCE is built on the first call, under the JVM's class-initialisation
		// locking.
		return SingletonHolder.INSTANCE;
	}

	/** The Constant STUDY_CODE. */
	public static final String STUDY_CODE = StudyAlgorithm.ADX.getCode();

	/**
	 * Instantiates a new adx property.
	 */
	private AdxProperty() {
		// The builders run here, once per instance, and the singleton means once overall.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 50d);
	}

	/**
	 * The Class SingletonHolder.
	 */
	public static class SingletonHolder {

		/** The instance. */
		private static final AdxProperty INSTANCE = new AdxProperty();

		/**
		 * Blocks instantiation; the class only carries INSTANCE.
		 */
		private SingletonHolder() {}
	}
}
