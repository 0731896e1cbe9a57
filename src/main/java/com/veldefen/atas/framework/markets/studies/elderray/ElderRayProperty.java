/*
 * Describes the Elder Ray study to the framework: its code, one integer parameter, the three input
 * series it takes from the chart and the two output series it draws. One shared instance is built
 * lazily through SingletonHolder and returned by getInstance. The string constants are the keys
 * that ElderRaySettings and ElderRay use to find the parameter, the inputs and the outputs.
 */
package com.veldefen.atas.framework.markets.studies.elderray;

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

/**
 * Elder Ray (ER)
 */
public class ElderRayProperty extends StudyProperty {

    /**
     * Code of the study, taken from the {@link StudyAlgorithm#ER} underlying algorithm.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ER.getCode();

    /**
     * These keys have to match the names given to the properties below and the map keys that
     * ElderRaySettings builds.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String OUTPUT_SERIES_BEAR = "bear";
    public static final String OUTPUT_SERIES_BULL = "bull";

    /**
     * The argument is not used.
     */
    public ElderRayProperty(ElderRayProperty property) {
        this();
    }

    private ElderRayProperty() {
        super(
                STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties());
    }

    private static List<StudyParameterProperty> buildInputParameters() {

        final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(1);

        // properties.size() is 0 here, so period gets parameter index 0; its default is 13 and its
        // range is built from 10, 100 and 1.
        properties.add(new StudyParameterProperty(
                properties.size(),
                STUDY_CODE,
                INPUT_PARAMETER_PERIOD,
                13,
                new IntegerRange(10, 100, 1)));

        return properties;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {

        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(3);

        // The inputs reuse the chart study's output properties for highs, lows and closes, in that
        // order.
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return properties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {

        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);

        // Each output takes its index from the list size before the add, so bear is 0 and bull is
        // 1; each is a solid line with its own colour.
        properties.add(
                new StudySeriesProperty(
                    properties.size(),
                    STUDY_CODE,
                    OUTPUT_SERIES_BEAR,
                    new SeriesColor[] { new SeriesColor(255, 165, 0) },
                    DrawType.DRAW_LINE,
                    DrawStyle.STYLE_SOLID));

        properties.add(
                new StudySeriesProperty(
                    properties.size(),
                    STUDY_CODE,
                    OUTPUT_SERIES_BULL,
                    new SeriesColor[] { new SeriesColor(255, 182, 193) },
                    DrawType.DRAW_LINE,
                    DrawStyle.STYLE_SOLID));

        return properties;
    }

    /**
     * Singleton holder for lazy loading.
     */
    public static class SingletonHolder {
        /**
         * Built once, when the holder class is initialised on the first read of INSTANCE; the null
         * argument is ignored by that constructor.
         */
        private static final ElderRayProperty INSTANCE = new ElderRayProperty(null);

        private SingletonHolder() {}
    }

    /**
     * Gets an instance of this {@link ElderRayProperty}
     * type properties instance.
     */
    public static final ElderRayProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
