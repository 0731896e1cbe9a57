/*
 * Describes the study to the framework through one shared instance: its code, two numeric inputs,
 * one input series and one drawn output. The parameter list holds period (default 10, range 1 to
 * 21 in steps of 1) and the multiplier (default 2.0, range 0.01 to 100 in steps of 0.001). The
 * input series is the chart's closes property, and the output main is a solid line in one colour.
 * The instance is built lazily through a holder class.
 */
package com.veldefen.atas.framework.markets.studies.sd;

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

public class SdProperty extends StudyProperty {
    private SdProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_STANDARD_DEVIATIONS = "standardDeviation";
    /**
     * Read from the algorithm during class initialization, so it is not a compile-time constant;
     * keeping the instance in SingletonHolder ensures it is set before the constructor uses it.
     */
    public static final String STUDY_CODE = StudyAlgorithm.SD.getCode();
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MAIN = "main";

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
        // Passing result.size() gives each parameter its list position as index: 0 for period, 1
        // for the multiplier.
        result.add(new StudyParameterProperty(result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_PERIOD,
                10,
                new IntegerRange(
                        1,
                        21,
                        1)));
        result.add(new StudyParameterProperty(result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_STANDARD_DEVIATIONS,
                2.0d,
                new DoubleRange(
                        0.01d,
                        100.0d,
                        0.001d)));
        return result;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
        // The input reuses the chart study's own closes output property rather than declaring a
        // new one.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return result;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
        result.add(new StudySeriesProperty(result.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                new SeriesColor[]{new SeriesColor(165, 42, 42)},
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return result;
    }

    public static class SingletonHolder {
        private static final SdProperty INSTANCE = new SdProperty();

        private SingletonHolder() {}
    }

    public static final SdProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
