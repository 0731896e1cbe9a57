/*
 * Describes the HEMA study to the framework: its code, taken from StudyAlgorithm.HEMA, two integer
 * parameters, one input series of closes and one output series. The single instance is built
 * lazily through SingletonHolder. HemaSettings reads parameter values through it, and Hema reads
 * the output property from it.
 */
package com.veldefen.atas.framework.markets.studies.hema;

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
 * Properties for the HEMA study.
 *
 * @see StudyAlgorithm#HEMA
 */
public class HemaProperty extends StudyProperty {
    /**
     * Keys of the parameter map that HemaSettings reads.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_TREND_PERIOD = "trendPeriod";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_HEMA = "hema";
    /**
     * Set during class initialisation, before SingletonHolder builds the instance, because the
     * builders pass it to each property.
     */
    public static final String STUDY_CODE = StudyAlgorithm.HEMA.getCode();

    /**
     * @see StudyProperty#StudyProperty(String, List, List, List, boolean)
     */
    private HemaProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<>(2);
        // period defaults to 89 with an IntegerRange of 10, 144 and step 1; its index 0 comes from
        // result.size() read before the add.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(89), new IntegerRange(Integer
                .valueOf(10), Integer.valueOf(144), Integer.valueOf(1))));
        // trendPeriod defaults to 144, and its IntegerRange has 144 as both of its first two
        // values.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_TREND_PERIOD, Integer.valueOf(144),
                new IntegerRange(Integer.valueOf(144), Integer.valueOf(144), Integer.valueOf(1))));
        return result;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(1);
        // The input property is the chart study's closes output property.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return result;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(1);
        // The single output series is given two colours, UP_LINE and DOWN_LINE.
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_HEMA, new SeriesColor[] { SeriesColor.UP_LINE, SeriesColor.DOWN_LINE }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return result;
    }

    /**
     * The Initialization-on-Demand Holder idiom.
     */
    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the JVM initialises this holder class, and
         * only once across threads.
         */
        private static final HemaProperty INSTANCE = new HemaProperty();

        private SingletonHolder() {
        }
    }

    /**
     * @see {@link SingletonHolder}
     */
    public static final HemaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
