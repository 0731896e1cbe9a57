/*
 * Describes the EFT study to the framework: its code, one integer parameter, the two input series
 * it takes from the chart and the two output series it draws. One shared instance is built lazily
 * through SingletonHolder and returned by getInstance. The string constants are the keys that
 * EftSettings and Eft use to find the parameter, the inputs and the outputs.
 */
package com.veldefen.atas.framework.markets.studies.eft;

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
 * Ehlers Fisher Transform (EFT)
 */
public class EftProperty extends StudyProperty {

    /**
     * Code of the study, taken from the {@link StudyAlgorithm#EFT} underlying algorithm.
     */
    public static final String STUDY_CODE = StudyAlgorithm.EFT.getCode();

    /**
     * These keys have to match the names given to the parameter and series properties below and
     * the map keys that EftSettings builds.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";

    public static final String OUTPUT_SERIES_LINE = "line";
    public static final String OUTPUT_SERIES_SIGNAL_LINE = "signalLine";

    /**
     * The argument is not used.
     */
    public EftProperty(EftProperty property) {
        this();
    }

    private EftProperty() {
        super(
                STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties());
    }

    private static List<StudyParameterProperty> buildInputParameters() {

        final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(1);

        // properties.size() is 0 here, so period gets parameter index 0; its default is 14 and its
        // range is built from 2, 100 and 1.
        properties.add(new StudyParameterProperty(
                properties.size(),
                STUDY_CODE,
                INPUT_PARAMETER_PERIOD,
                14,
                new IntegerRange(2, 100, 1)));

        return properties;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {

        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);

        // The inputs reuse the chart study's own output properties for highs and lows, so these
        // codes name series of that study.
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));

        return properties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {

        final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);

        // Each output takes its index from the list size before the add, so line is 0 and
        // signalLine is 1; each is a solid line with its own colour.
        properties.add(
                new StudySeriesProperty(
                    properties.size(),
                    STUDY_CODE,
                    OUTPUT_SERIES_LINE,
                    new SeriesColor[] { new SeriesColor(219, 112, 147) },
                    DrawType.DRAW_LINE,
                    DrawStyle.STYLE_SOLID));

        properties.add(
                new StudySeriesProperty(
                        properties.size(),
                        STUDY_CODE,
                        OUTPUT_SERIES_SIGNAL_LINE,
                        new SeriesColor[] { new SeriesColor(255, 160, 122) },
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
        private static final EftProperty INSTANCE = new EftProperty(null);

        private SingletonHolder() {}
    }

    /**
     * Gets an instance of this {@link EftProperty}
     * type properties instance.
     */
    public static final EftProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
