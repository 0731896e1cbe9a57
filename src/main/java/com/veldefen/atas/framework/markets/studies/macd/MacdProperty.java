/*
 * Describes the MACD study to the framework through one shared instance: three numeric inputs with
 * defaults and allowed ranges, one input series taken from the chart's closes, and three output
 * series with their colors and draw types. MacdSettings reads parameter values through it, and
 * Macd asks it for the output series properties it requests from the quote source.
 */
package com.veldefen.atas.framework.markets.studies.macd;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class MacdProperty extends StudyProperty {
    public static final String INPUT_PARAMETER_SF1 = "sf1";
    public static final String INPUT_PARAMETER_SF2 = "sf2";
    public static final String INPUT_PARAMETER_SF3 = "sf3";

    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MACD = "macd";
    public static final String OUTPUT_SERIES_HISTOGRAM = "histogram";
    public static final String OUTPUT_SERIES_SIGNAL_LINE = "signalLine";

    public static final String STUDY_CODE = StudyAlgorithm.MACD.getCode();

    /**
     * INSTANCE is built when getInstance first touches this holder, by which time MacdProperty's
     * static fields, including the STUDY_CODE the constructor passes to the superclass, are
     * already set.
     */
    public static class SingletonHolder {
        private static final MacdProperty INSTANCE = new MacdProperty();

        private SingletonHolder() {}
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);

        // Each index is parameters.size() before the add, so sf1, sf2 and sf3 take positions 0, 1
        // and 2 in insertion order; defaults are 12, 26 and 9, each limited to 1 through 999 in
        // steps of 1.
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_SF1, new Double(12), new DoubleRange(new Double(1), new Double(999), new Double(1))));
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_SF2, new Double(26), new DoubleRange(new Double(1), new Double(999), new Double(1))));
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_SF3, new Double(9), new DoubleRange(new Double(1), new Double(999), new Double(1))));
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
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_MACD, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        // The histogram is drawn as bars with two colors, primary and secondary, while the macd
        // and signal lines each take a single color.
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_HISTOGRAM, new SeriesColor[] { SeriesColor.PRIMARY, SeriesColor.SECONDARY }, DrawType.DRAW_BAR, DrawStyle.STYLE_SOLID));
        output.add(new StudySeriesProperty(output.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL_LINE, new SeriesColor[] { SeriesColor.PRIMARY }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return output;
    }

    public static final MacdProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MacdProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), (double) 0);
    }
}
