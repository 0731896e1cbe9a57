/*
 * Describes the TSF study to the framework: its code, the period and displacement parameters with
 * defaults and ranges, the closes input borrowed from the chart's series, and one solid line
 * output named main. A single instance is created lazily by the holder class on the first
 * getInstance call, and both the study and its settings read names and values through it.
 */
package com.veldefen.atas.framework.markets.studies.tsf;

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

public class TsfProperty extends StudyProperty {

    public static final String STUDY_CODE = StudyAlgorithm.TSF.getCode();
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_DISPLACEMENT = "displacement";
    public static final String OUTPUT_SERIES_MAIN = "main";

    public static class SingletonHolder {

        /**
         * The JVM initialises SingletonHolder once, on first use, and does so thread-safely.
         */
        private static final TsfProperty INSTANCE = new TsfProperty();

        private SingletonHolder() {}

    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<>(2);

        // result.size() numbers parameters by insertion order, period 0 and displacement 1; period
        // defaults to 9 within IntegerRange(1, 9999, 1).
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 9,
                new IntegerRange(1, 9999, 1)));
        // Displacement defaults to 3 and shares the same range.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_DISPLACEMENT, 3,
                new IntegerRange(1, 9999, 1)));
        
        return result;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(1);
        final ChartProperty chartPropety = ChartProperty.getInstance();

        // The closes input reuses the chart study's own output series property instead of defining
        // a new one.
        result.add(chartPropety.getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return result;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(1);

        // The main output is a solid line in RGB (0, 153, 51).
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(0,153,51)},
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        
        return result;
    }

    public static final TsfProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TsfProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

}
