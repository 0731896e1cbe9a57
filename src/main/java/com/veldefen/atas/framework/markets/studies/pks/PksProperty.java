/*
 * Describes the slow stochastic study to the framework: its code, its three input series, its
 * three integer parameters with defaults, and its two drawn output series. A single instance is
 * created through a holder class and shared through getInstance. The input series descriptors are
 * taken from ChartProperty, so the study reads the chart's highs, lows and closes. The output
 * names here are the keys Pks uses to fetch its series, and the parameter and series names are the
 * keys PksSettings reads from its maps.
 */
package com.veldefen.atas.framework.markets.studies.pks;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class PksProperty extends StudyProperty {
    /**
     * Taking the code from the PKS algorithm ties this property, the settings and the algorithm to
     * one identifier.
     */
    public static final String STUDY_CODE = StudyAlgorithm.PKS.getCode();
    // Input series
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    // Input parameters
    public static final String INPUT_PARAMETER_K = "k";
    public static final String INPUT_PARAMETER_SLOW_PERIOD = "slowPeriod";
    public static final String INPUT_PARAMETER_FAST_PERIOD = "fastPeriod";
    // Output series
    public static final String OUTPUT_SERIES_PERCENT_K = "percentK";
    public static final String OUTPUT_SERIES_PERCENT_D = "percentD";

    /**
     * INSTANCE is created when the holder class is first initialized, on the first getInstance
     * call. Java's class initialization makes this happen exactly once, even across threads.
     */
    public static class SingletonHolder {
        private static final PksProperty INSTANCE = new PksProperty();

        private SingletonHolder() {}
    }

    public static final PksProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(3);
        final String studyCode = STUDY_CODE;
        // list.size() gives each parameter its position (0, 1, 2) in the order added, so
        // reordering these lines changes the indices. The defaults are 5, 5 and 8.
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_K, 5, new IntegerRange(1, 5541, 1)));
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_SLOW_PERIOD, 5, new IntegerRange(1, 5541, 1)));
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_FAST_PERIOD, 8, new IntegerRange(1, 5541, 1)));
        return list;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
        // Existing chart descriptors are reused rather than new ones created, so the inputs carry
        // the chart's own codes.
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return list;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(2);
        final String studyCode = STUDY_CODE;
        final DrawType drawType = DrawType.DRAW_LINE;
        final DrawStyle drawStyle = DrawStyle.STYLE_SOLID;
        // Percent K gets index 0 and percent D index 1. Both are solid lines.
        list.add(new StudySeriesProperty(list.size(), studyCode, OUTPUT_SERIES_PERCENT_K, new SeriesColor[]{new SeriesColor(0, 0, 204)}, drawType, drawStyle));
        list.add(new StudySeriesProperty(list.size(), studyCode, OUTPUT_SERIES_PERCENT_D, new SeriesColor[]{new SeriesColor(0, 153, 51)}, drawType, drawStyle));
        return list;
    }

    private PksProperty() {
        // STUDY_CODE is a static of this class, and this class is initialized before its holder
        // builds INSTANCE, so the code is already set when it is passed here.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 50d);
    }
}
