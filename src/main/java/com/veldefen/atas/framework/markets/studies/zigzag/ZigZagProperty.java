/*
 * Describes the zig-zag study to the framework as a lazily created singleton. It declares four
 * integer input parameters with defaults and ranges, two input series taken from the chart study's
 * highs and lows outputs, and one solid line output. ZigZagSettings and ZigZag use the string
 * constants as the keys for looking up parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.zigzag;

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

public class ZigZagProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_DEPTH = "depth";

    public static final String INPUT_PARAMETER_DEVIATION = "deviation";

    public static final String INPUT_PARAMETER_BACKSTEP = "backStep";

    public static final String INPUT_SERIES_HIGHS = "highs";

    public static final String INPUT_SERIES_LOWS = "lows";

    /**
     * ZigZag turns this value into pointSize = 10^-(point + 1).
     */
    public static final String INPUT_PARAMETER_PIP_SIZE = "point";

    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taken from the algorithm constant, so the property and the algorithm share one study code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ZIGZAG.getCode();

    private static List<StudyParameterProperty> buildInputParameters() {
	// Each index is the list size before the add, so depth, deviation, backStep and point get
	// positions 0 to 3 in that order.
	final List<StudyParameterProperty> parameterProperties = new ArrayList<StudyParameterProperty>(4);
	int index;
	String code = ZigZagProperty.STUDY_CODE;
	index = parameterProperties.size();
	// Depth, deviation and backStep share the range 1 to 100 with step 1, and their defaults are
	// 12, 5 and 3. These defaults satisfy the algorithm's backstep < depth check.
	Integer start = 1;
	Integer end = 100;
	Integer step = 1;
	parameterProperties.add(new StudyParameterProperty(index, code, ZigZagProperty.INPUT_PARAMETER_DEPTH, 12, new IntegerRange(start, end, step)));
	index = parameterProperties.size();
	parameterProperties.add(new StudyParameterProperty(index, code, ZigZagProperty.INPUT_PARAMETER_DEVIATION, 5, new IntegerRange(start, end, step)));
	index = parameterProperties.size();
	parameterProperties.add(new StudyParameterProperty(index, code, ZigZagProperty.INPUT_PARAMETER_BACKSTEP, 3, new IntegerRange(start, end, step)));

	index = parameterProperties.size();
	// Point runs from 1 to 6 with default 4, so pointSize ranges from 10^-2 to 10^-7 and is 10^-5
	// by default.
	parameterProperties.add(new StudyParameterProperty(index, code, ZigZagProperty.INPUT_PARAMETER_PIP_SIZE, 4, new IntegerRange(1, 6, 1)));
	return parameterProperties;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
	final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(2);
	// The inputs reuse the chart study's output series properties, so these names must match the
	// chart's output names.
	inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(ZigZagProperty.INPUT_SERIES_HIGHS));
	inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(ZigZagProperty.INPUT_SERIES_LOWS));
	return inputSeries;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
	final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
	int index = outputSeries.size();
	// The single output is drawn as a solid line in the zig-zag color, and ZigZag finds it by
	// OUTPUT_SERIES_MAIN.
	outputSeries.add(new StudySeriesProperty(//
		index, //
		ZigZagProperty.STUDY_CODE, //
		ZigZagProperty.OUTPUT_SERIES_MAIN, //
		new SeriesColor[] { SeriesColor.ZIGZAG_COLOR }, //
		DrawType.DRAW_LINE, //
		DrawStyle.STYLE_SOLID));
	return outputSeries;
    }

    public static final ZigZagProperty getInstance() {
	return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when this holder class is first initialized, on the first getInstance
     * call, and JVM class initialization runs that only once.
     */
    public static class SingletonHolder {

	private static final ZigZagProperty INSTANCE = new ZigZagProperty();

	private SingletonHolder() {
	    // don't instantiate me!
	}
    }

    private ZigZagProperty() {
	super(ZigZagProperty.STUDY_CODE, //
		ZigZagProperty.buildInputParameters(), //
		ZigZagProperty.buildInputSeriesProperties(), //
		ZigZagProperty.buildOutputSeriesProperties(),//
		true);
    }

}
