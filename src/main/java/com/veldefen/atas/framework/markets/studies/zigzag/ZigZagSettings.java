/*
 * Holds the validated zig-zag inputs: four integers and the high and low source series. Both
 * constructors end in the map form, which passes the maps to the base settings and then reads each
 * value through ZigZagProperty, throwing IllegalArgumentException when a parameter or series is
 * missing. ZigZag and the algorithm read the values through the getters. getInputParameters and
 * getInputSeries build new maps from the fields on every call, using the same keys as
 * ZigZagProperty.
 */
package com.veldefen.atas.framework.markets.studies.zigzag;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class ZigZagSettings extends StudyDataSettings {

    private final int depth;

    private final int deviation;

    private final int backStep;

    private final int point;

    private final DoubleSeries sourceHighs;

    private final DoubleSeries sourceLows;

    /**
     * Values are boxed to Integer so that getParameterValue can read them back with Integer.class.
     */
    private static final Map<String, Object> buildInputParameters(final int depth, final int deviation, final int backStep, final int point) {
	final Map<String, Object> parameters = new HashMap<String, Object>();
	parameters.put(ZigZagProperty.INPUT_PARAMETER_DEPTH, Integer.valueOf(depth));
	parameters.put(ZigZagProperty.INPUT_PARAMETER_DEVIATION, Integer.valueOf(deviation));
	parameters.put(ZigZagProperty.INPUT_PARAMETER_BACKSTEP, Integer.valueOf(backStep));
	parameters.put(ZigZagProperty.INPUT_PARAMETER_PIP_SIZE, Integer.valueOf(point));
	return parameters;
    }

    private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
	final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
	inputSeries.put(ZigZagProperty.INPUT_SERIES_HIGHS, sourceHighs);
	inputSeries.put(ZigZagProperty.INPUT_SERIES_LOWS, sourceLows);
	return inputSeries;
    }

    /**
     * Always builds new settings; any reuse happens in the ZigZag instance cache, not here.
     */
    public static final ZigZagSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
	return new ZigZagSettings(inputParameters, inputSeries);
    }

    public ZigZagSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
	// The maps reach the base settings before any check runs, so a missing value throws only after
	// super has returned.
	super(ZigZagProperty.getInstance(), inputParameters, inputSeries);
	Integer v;
	// A null Integer aborts construction with a message naming the parameter and the study code;
	// the same pattern repeats for each parameter.
	v = ZigZagProperty.getInstance().getParameterValue(ZigZagProperty.INPUT_PARAMETER_DEPTH, inputParameters, Integer.class);
	if (v == null) {
	    throw new IllegalArgumentException("No value for paramer: " + ZigZagProperty.INPUT_PARAMETER_DEPTH + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
	// Auto-unboxing stores the value as a primitive int.
	this.depth = v;
	v = ZigZagProperty.getInstance().getParameterValue(ZigZagProperty.INPUT_PARAMETER_DEVIATION, inputParameters, Integer.class);
	if (v == null) {
	    throw new IllegalArgumentException("No value for paramer: " + ZigZagProperty.INPUT_PARAMETER_DEVIATION + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
	this.deviation = v;
	v = ZigZagProperty.getInstance().getParameterValue(ZigZagProperty.INPUT_PARAMETER_BACKSTEP, inputParameters, Integer.class);
	if (v == null) {
	    throw new IllegalArgumentException("No value for paramer: " + ZigZagProperty.INPUT_PARAMETER_BACKSTEP + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
	this.backStep = v;

	// Point is stored as given, not as a size; ZigZag derives 10^-(point + 1) from it, which is
	// 0.00001 for 4.
	v = ZigZagProperty.getInstance().getParameterValue(ZigZagProperty.INPUT_PARAMETER_PIP_SIZE, inputParameters, Integer.class);
	if (v == null) {
	    throw new IllegalArgumentException("No value for paramer: " + ZigZagProperty.INPUT_PARAMETER_PIP_SIZE + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
	this.point = v.intValue();

	// Series are read straight from the map; a missing key and a null value both fail the null
	// check.
	this.sourceHighs = inputSeries.get(ZigZagProperty.INPUT_SERIES_HIGHS);
	if (this.sourceHighs == null) {
	    throw new IllegalArgumentException("No series: " + ZigZagProperty.INPUT_SERIES_HIGHS + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
	this.sourceLows = inputSeries.get(ZigZagProperty.INPUT_SERIES_LOWS);
	if (this.sourceLows == null) {
	    throw new IllegalArgumentException("No series: " + ZigZagProperty.INPUT_SERIES_LOWS + " specified for study: "
		    + ZigZagProperty.getInstance().getStudyCode());
	}
    }

    /**
     * Convenience form for code callers; for example, (12, 5, 3, 4, highs, lows) builds maps
     * matching the property defaults.
     */
    public ZigZagSettings(final int depth, final int deviation, final int backStep, final int point, final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
	this(buildInputParameters(depth, deviation, backStep, point), buildInputSeries(sourceHighs, sourceLows));
    }

    public int getBackStep() {
	return this.backStep;
    }

    public int getDepth() {
	return this.depth;
    }

    public int getDeviation() {
	return this.deviation;
    }

    @Override
    public final Map<String, Object> getInputParameters() {
	// A fresh map is built on each call, so a caller that edits it does not change these settings.
	return buildInputParameters(this.depth, this.deviation, this.backStep, this.point);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
	return buildInputSeries(this.sourceHighs, this.sourceLows);
    }

    public int getPoint() {
	return this.point;
    }

    public final DoubleSeries getSourceHighs() {
	return this.sourceHighs;
    }

    public final DoubleSeries getSourceLows() {
	return this.sourceLows;
    }

    @Override
    public int getSourceMinimumPoints() {
	// Delegates to the algorithm, which returns depth alone, 12 by default.
	return StudyAlgorithm.ZIGZAG.getSourceMinimumPoints(this.depth, this.deviation, this.backStep, this.point);
    }

}
