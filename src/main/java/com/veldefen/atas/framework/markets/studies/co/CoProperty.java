/*
 * Declares the study's shape once for the program: two integer periods, four input series reused
 * from the chart's output series, and one line output. Static builders make the lists, and the
 * private constructor passes them, with an extra 0d, to StudyProperty. A nested holder creates the
 * single instance on first use. CoSettings reads its maps by these keys, and Co finds its output
 * property by OUTPUT_SERIES_MAIN, so renaming a key changes what both must supply.
 */
package com.veldefen.atas.framework.markets.studies.co;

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

public class CoProperty extends StudyProperty {
	
	/**
	 * Taken from StudyAlgorithm.CO so that this property and the algorithm report the same code
	 * string; it is set during class initialization, before the holder is touched.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.CO.getCode();
	
	/**
	 * ****************************************************************************************************
	 * ***************************** INPUT PARAMS ****************************
	 * **************************************************************************************************** /
	 */
	public static final String INPUT_PARAMETER_LONG_PERIOD = "longPeriod";
	/**
	 * These two keys are the map keys CoSettings both writes and reads, so callers building the
	 * parameter map by hand must use them exactly.
	 */
	public static final String INPUT_PARAMETER_SHORT_PERIOD = "shortPeriod";
	
	/**
	 * The description of the List of StudyParameterProperty objects.
	 */
	private static List<StudyParameterProperty> buildInputParameters() {

		// Each parameter's first argument is the list size before the add, so longPeriod gets
		// index 0 and shortPeriod gets index 1, and swapping the two add calls swaps their
		// indexes. The defaults are 10 and 3, given the ranges IntegerRange(2, 999, 1) and
		// IntegerRange(1, 999, 1); neither range requires shortPeriod to stay below longPeriod.
		List<StudyParameterProperty> inputParameterProperties = new ArrayList<StudyParameterProperty>(2);
		
		//*****************************************************
		//*** INPUT PARAMETER: longPeriod
		//*****************************************************
		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_LONG_PERIOD, Integer.valueOf(10), new IntegerRange(2, 999, 1)));

		//*****************************************************
		//*** INPUT PARAMETER: shortPeriod
		//*****************************************************
		inputParameterProperties.add(new StudyParameterProperty(inputParameterProperties.size(), STUDY_CODE, INPUT_PARAMETER_SHORT_PERIOD, Integer.valueOf(3), new IntegerRange(1, 999, 1)));
		
		return inputParameterProperties;
	}

	/**
	 * ****************************************************************************************************
	 * ***************************** INPUT SERIES ****************************
	 * **************************************************************************************************** /
	 */

	/**
	 * The input series for the very algorithm.
	 */
	public static final String INPUT_SERIES_HIGHS = "highs";
	/**
	 * The four series keys name both the chart output series reused as inputs and the entries
	 * CoSettings requires in its series map.
	 */
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {

		// Inputs are added in the order highs, lows, closes, volumes; each one is the chart's own
		// series property for that key, not a new definition.
		List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(4);
		
		//*****************************************************
		//*** INPUT SERIES: HIGHS
		//*****************************************************
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));

		//*****************************************************
		//*** INPUT SERIES: LOWS
		//*****************************************************
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));

		//*****************************************************
		//*** INPUT SERIES: CLOSES
		//*****************************************************
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

		//*****************************************************
		//*** INPUT SERIES: VOLUMES
		//*****************************************************
		inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));

		return inputSeriesProperties;
		
	}

	/**
	 * ****************************************************************************************************
	 * ***************************** OUTPUT SERIES ****************************
	 * **************************************************************************************************** /
	 */

	/**
	 * The output series of the very algorithm.
	 */
	public static final String OUTPUT_SERIES_MAIN = "main";

	private static List<StudySeriesProperty> buildOutputSeriesProperties() {

		// One output, at index 0, drawn as a solid line in SeriesColor.DEFAULT_STUDY_COLOR.
		List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

		//*****************************************************
		//*** OUTPUT SERIES: main
		//*****************************************************
		outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
															STUDY_CODE,
															OUTPUT_SERIES_MAIN,
															new SeriesColor[] {SeriesColor.DEFAULT_STUDY_COLOR},
															DrawType.DRAW_LINE,
															DrawStyle.STYLE_SOLID));
		return outputSeriesProperties;
	}

    private CoProperty() {
        // The builders run inside this call, once for each instance; this passes StudyProperty a
        // fifth argument, 0d, that the CMO property does not.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0d);
    }

	public static class SingletonHolder {
		/**
		 * The JVM initializes the holder class once, on the first getInstance call, so every
		 * caller shares this one instance.
		 */
		private static final CoProperty INSTANCE = new CoProperty();

		private SingletonHolder() {}
	}

	public static final CoProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
}
