/*
 * Describes the Heikin-Ashi study to the framework: its code, taken from StudyAlgorithm.HA, no
 * input parameters, four input series and four output series. The single instance is built lazily
 * through SingletonHolder. HeikinAshi and HeikinAshiSettings read their series properties and
 * names from it. Input and output series share the names opens, highs, lows and closes.
 */
package com.veldefen.atas.framework.markets.studies.heikinashi;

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

/**
 * Properties for Heiken-Ashi study.
 */
public class HeikinAshiProperty extends StudyProperty {
    /**
     * Keys that HeikinAshiSettings looks up in the input series map; they must match the keys its
     * buildInputSeries writes.
     */
    public static final String INPUT_SERIES_OPENS = "opens";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    /**
     * Names of the output series; HeikinAshi fetches each output property by one of these names.
     */
    public static final String OUTPUT_SERIES_OPENS = "opens";
    public static final String OUTPUT_SERIES_HIGHS = "highs";
    public static final String OUTPUT_SERIES_LOWS = "lows";
    public static final String OUTPUT_SERIES_CLOSES = "closes";
    /**
     * Set during class initialisation, before SingletonHolder builds the instance, because the
     * builders below pass it to each series property.
     */
    public static final String STUDY_CODE = StudyAlgorithm.HA.getCode();

    /**
     * @see StudyProperty#StudyProperty(String, List, List, List)
     */
    private HeikinAshiProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        // The study takes no parameters, so an empty list is passed to the base class.
        return new ArrayList<>(0);
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(4);
        // The input series properties are the chart study's own output properties, looked up by
        // the OUTPUT_SERIES names, which hold the same strings as the INPUT_SERIES names.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(OUTPUT_SERIES_OPENS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(OUTPUT_SERIES_HIGHS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(OUTPUT_SERIES_LOWS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(OUTPUT_SERIES_CLOSES));
        return result;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(4);
        // result.size() is read before each add, giving the four outputs indexes 0 to 3 in the
        // order opens, highs, lows, closes.
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_OPENS, new SeriesColor[] { SeriesColor.OPEN_LINE }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_HIGHS, new SeriesColor[] { SeriesColor.UP_LINE }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_LOWS, new SeriesColor[] { SeriesColor.DOWN_LINE }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_CLOSES, new SeriesColor[] { SeriesColor.CLOSE_LINE }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return result;
    }

    /**
     * The Initialization-on-Demand Holder idiom.
     */
    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initialises this holder class; class
         * initialisation also ensures the construction runs only once across threads.
         */
        private static final HeikinAshiProperty INSTANCE = new HeikinAshiProperty();

        private SingletonHolder() {
        }
    }

    /**
     * @see {@link SingletonHolder}
     */
    public static final HeikinAshiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
