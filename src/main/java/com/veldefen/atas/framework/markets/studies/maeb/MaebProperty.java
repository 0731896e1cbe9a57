/*
 * Describes the MAEB study to the framework through one shared instance: an integer envelope
 * period and a decimal band distance with defaults and ranges, the chart's closes as the single
 * input series, and three line outputs with fixed colors. MaebSettings reads parameter values
 * through it, and Maeb asks it for the output series properties it requests from the quote source.
 */
package com.veldefen.atas.framework.markets.studies.maeb;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class MaebProperty extends StudyProperty {
    public static final String INPUT_PARAMETER_ENVELOPE_PERIOD = "envelopePeriod";
    public static final String INPUT_PARAMETER_BAND_DISTANCE = "bandDistance";

    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_LOW = "low";
    public static final String OUTPUT_SERIES_MAIN = "main";
    public static final String OUTPUT_SERIES_UP = "up";

    public static final String STUDY_CODE = StudyAlgorithm.MAEB.getCode();

    /**
     * INSTANCE is built when getInstance first touches this holder, after MaebProperty's static
     * fields, including the STUDY_CODE the constructor uses, are set.
     */
    public static class SingletonHolder {
        private static final MaebProperty INSTANCE = new MaebProperty();

        private SingletonHolder() {}
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);

        // Indices come from parameters.size() before each add, giving 0 and 1. envelopePeriod is
        // an Integer, default 20 within 10 to 100 in steps of 1; bandDistance is a Double, default
        // 0.50 within 0.01 to 100 in steps of 0.001. MaebSettings reads them with these same
        // types.
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_ENVELOPE_PERIOD, Integer.valueOf(20), new IntegerRange(new Integer(10), new Integer(
                100), new Integer(1))));
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_BAND_DISTANCE, Double.valueOf(0.50), new DoubleRange(new Double(0.01), new Double(
                100), new Double(0.001))));
        return parameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> input = new ArrayList<StudySeriesProperty>(1);
        // Reuses the chart study's closes output property, so this input is described by the same
        // property object the chart publishes.
        input.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return input;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> output = new ArrayList<StudySeriesProperty>(3);
        // The up, main and low lines are each solid with their own single RGB color.
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_UP, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(255, 102, 0) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_LOW, new SeriesColor[] { new SeriesColor(51, 153, 255) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return output;
    }

    public static final MaebProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MaebProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
}
