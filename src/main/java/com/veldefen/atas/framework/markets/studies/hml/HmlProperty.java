/*
 * Describes the HML study to the framework. It declares no input parameters, two input series
 * taken from the chart's "highs" and "lows" outputs, and one solid-line output series named
 * "main", all tagged with the HML algorithm's code. One shared instance is created lazily through
 * a holder class, and HmlSettings and Hml read their key names and series properties from it.
 */
package com.veldefen.atas.framework.markets.studies.hml;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class HmlProperty extends StudyProperty {

    // # public interface

    public static final String INPUT_SERIES_HIGHS =
            "highs";

    public static final String INPUT_SERIES_LOWS =
            "lows";

    public static final String OUTPUT_SERIES_MAIN =
            "main";

    /**
     * Taking the code from the registered HML algorithm keeps these properties and that algorithm
     * under the same code.
     */
    public static final String STUDY_CODE =
            StudyAlgorithm.HML.getCode();

    /**
     * The holder class is loaded, and so the instance built, only once this method is first
     * called, which the JVM does once and thread-safely.
     */
    public static final HmlProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // # private implementation

    private HmlProperty() {
        super(STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties());
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        // The study has no tunable inputs, so this list is always empty.
        return new ArrayList<StudyParameterProperty>(0);
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties =
                new ArrayList<StudySeriesProperty>(2);
        // Highs are added before lows, so they sit at positions 0 and 1 in that order, and both
        // reuse the chart's own series properties.
        inputSeriesProperties.add(ChartProperty.getInstance().
                getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        inputSeriesProperties.add(ChartProperty.getInstance().
                getOutputSeriesProperty(INPUT_SERIES_LOWS));
        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> aOutputSeriesProperties =
                new ArrayList<StudySeriesProperty>(1);
        // A single output at index 0, drawn as a solid line with one color given as three integer
        // components.
        aOutputSeriesProperties.add(new StudySeriesProperty(
                aOutputSeriesProperties.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                new SeriesColor[]{new SeriesColor(0, 100, 0)},
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return aOutputSeriesProperties;
    }

    public static class SingletonHolder {
        /**
         * The instance is created when this holder class is initialized, not when HmlProperty
         * itself is loaded.
         */
        private static final HmlProperty INSTANCE = new HmlProperty();

        private SingletonHolder() {}
    }

}
