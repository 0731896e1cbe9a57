/*
 * Describes the study to the framework through one shared instance: its code, a single limit move
 * parameter, four input series and one drawn output. The limit move defaults to 3.0, within 0.01
 * to 100 in steps of 0.001. Inputs reuse the chart's opens, highs, lows and closes properties in
 * that order, and the output main is a solid line in one colour. SingletonHolder creates the
 * instance lazily.
 */
package com.veldefen.atas.framework.markets.studies.si;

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

public class SiProperty extends StudyProperty {
    private SiProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    public static final String INPUT_PARAMETER_LIMIT_MOVE = "limitMove";
    /**
     * Computed from the algorithm at class initialization rather than being a compile-time
     * constant; because the instance lives in a separate holder class, this is set before the
     * constructor reads it.
     */
    public static final String STUDY_CODE = StudyAlgorithm.SI.getCode();
    public static final String INPUT_SERIES_OPENS = "opens";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MAIN = "main";

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
        // result.size() is 0 here, so the limit move is the parameter at index 0.
        result.add(new StudyParameterProperty(result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_LIMIT_MOVE,
                3.0d,
                new DoubleRange(
                        0.01d,
                        100.0d,
                        0.001d)));
        return result;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(4);
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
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

    /**
     * Class initialization of the holder runs once, on the first getInstance call, so the
     * constructor and its list builders execute a single time.
     */
    public static class SingletonHolder {
        private static final SiProperty INSTANCE = new SiProperty();

        private SingletonHolder() {}
    }

    public static final SiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
