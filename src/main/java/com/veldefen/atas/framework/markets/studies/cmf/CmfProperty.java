/*
 * Describes the CMF study to the framework. A single shared instance, built on the first call to
 * getInstance, declares one integer period parameter. It declares four inputs taken from the
 * chart's output series properties and one line output named main. CmfSettings validates
 * parameters and series against the constants and instance here, and Cmf looks up its output
 * property by OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.cmf;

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

public class CmfProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_VOLUMES = "volumes";
    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taken from StudyAlgorithm.CMF, so the property description and the algorithm share one study
     * code.
     */
    public final static String STUDY_CODE = StudyAlgorithm.CMF.getCode();

    /**
     * Holder class: the JVM initializes INSTANCE only when getInstance first reads it, giving
     * lazy, once-only construction.
     */
    public static class SingletonHolder {

        private static final CmfProperty INSTANCE = new CmfProperty();

        private SingletonHolder() {
            // private to prevent anyone else from instantiating
        }
    }

    private CmfProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0);
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
        // The single parameter gets index 0 from the empty list's size and defaults to 21, with
        // bounds of 1 and 999.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 21, new IntegerRange(1, 999, 1)));
        return result;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(4);
        // The four inputs reuse chart output properties in the order highs, lows, closes, volumes.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("volumes"));
        return result;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
        // A single line output named main, drawn solid in one color.
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 0, 0xcc)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return result;
    }

    public static final CmfProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
