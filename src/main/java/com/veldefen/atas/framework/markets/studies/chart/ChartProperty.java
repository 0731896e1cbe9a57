/*
 * Describes the root chart study: code CHART, three input parameters (provider, symbol and time
 * scale), no input series, and seven output series for time stamps, opens, highs, lows, closes,
 * volumes and open interest, none of them drawn. The single instance is created lazily through
 * getInstance. Chart uses the index numbers and series names defined here to register and look up
 * its series, and CfoProperty uses them to pick its input.
 */
package com.veldefen.atas.framework.markets.studies.chart;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;

import java.util.ArrayList;
import java.util.List;

import unnamed.AllowedValues;
import unnamed.SeriesColor;
import unnamed.RegexFilter;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class ChartProperty extends StudyProperty {

    public final static String STUDY_CODE = "CHART";
    public final static String INPUT_PRAMETER_PROVIDER = "provider";
    public final static String INPUT_PRAMETER_SYMBOL = "symbol";
    /**
     * Key under which ChartSettings stores ChartData.getTimeScale(), the same value Chart tests
     * for being positive.
     */
    public final static String INPUT_PRAMETER_TIME_SCALE = "ts";

    /**
     * These numbers serve both as the index of each output StudySeriesProperty and as the case
     * labels in Chart.getOutputSeries, so the two uses must stay in step and the values must stay
     * distinct. Unlike in CfoProperty, the indexes here start at 100 instead of coming from the
     * list size.
     */
    public final static short CHART_TIME_STAMPS_NUMBER = 100;
    public final static short CHART_OPENS_NUMBER = 101;
    public final static short CHART_HIGHS_NUMBER = 102;
    public final static short CHART_LOWS_NUMBER = 103;
    public final static short CHART_CLOSES_NUMBER = 104;
    public final static short CHART_VOLUMES_NUMBER = 105;
    public final static short CHART_OPEN_INT_NUMBER = 106;

    public final static String OUTPUT_SERIES_TIME_STAMPS = "times";
    public final static String OUTPUT_SERIES_OPENS = "opens";
    public final static String OUTPUT_SERIES_HIGHS = "highs";
    public final static String OUTPUT_SERIES_LOWS = "lows";
    /**
     * CfoProperty fetches this property by the name "closes" to define its input, so renaming it
     * affects that study.
     */
    public final static String OUTPUT_SERIES_CLOSES = "closes";
    public final static String OUTPUT_SERIES_VOLUMES = "volumes";
    public final static String OUTPUT_SERIES_OPEN_INT = "openInterests";

    /**
     * Holder idiom: INSTANCE is built on first access, and JVM class initialization ensures it is
     * built once.
     */
    public static class SingletonHolder {
        private final static ChartProperty INSTANCE = new ChartProperty();

        private SingletonHolder() {}
    }

    public final static ChartProperty getInstance() {
        return ChartProperty.SingletonHolder.INSTANCE;
    }

    private ChartProperty() {
        super(ChartProperty.STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    /**
     * build the list of properties of input parameters
     * 
     * @return list of properties
     */
    private final static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> icp = new ArrayList<StudyParameterProperty>();

        // Provider and symbol must match the regular expression: 3 to 100 characters, each a
        // lowercase letter, digit, underscore or hyphen.
        icp.add(new StudyParameterProperty(icp.size(), ChartProperty.STUDY_CODE, ChartProperty.INPUT_PRAMETER_PROVIDER, "", new RegexFilter("^[a-z0-9_-]{3,100}$")));

        icp.add(new StudyParameterProperty(icp.size(), ChartProperty.STUDY_CODE, ChartProperty.INPUT_PRAMETER_SYMBOL, "", new RegexFilter("^[a-z0-9_-]{3,100}$")));

        // The time scale defaults to 86400 and is limited to the sixteen listed values, all of
        // them positive.
        icp.add(new StudyParameterProperty(icp.size(), ChartProperty.STUDY_CODE, ChartProperty.INPUT_PRAMETER_TIME_SCALE, Integer.valueOf(86400), new AllowedValues(new Integer[] {
                Integer.valueOf(1),
                Integer.valueOf(5),
                Integer.valueOf(15),
                Integer.valueOf(30),
                Integer.valueOf(60),               
                Integer.valueOf(300),
                Integer.valueOf(900),
                Integer.valueOf(1800),
                Integer.valueOf(3600),
                Integer.valueOf(7200),
                Integer.valueOf(14400),
                Integer.valueOf(28800),
                Integer.valueOf(86400),
                Integer.valueOf(604800),
                Integer.valueOf(2592000),
                Integer.valueOf(31536000) })));

        return icp;
    }

    /**
     * build the list of properties of input series
     * 
     * @return list of properties
     */
    private final static List<StudySeriesProperty> buildInputSeriesProperties() {
        // Empty, because the chart supplies data to other studies and takes no input series.
        final List<StudySeriesProperty> sps = new ArrayList<StudySeriesProperty>(0);

        return sps;
    }

    /**
     * build the list of properties of output series
     * 
     * @return list of properties
     */
    private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> ops = new ArrayList<StudySeriesProperty>(6);
        // Every series uses the default color with DrawType.DRAW_NONE, so none of the raw series
        // is drawn by this study.
        ops.add(new StudySeriesProperty(ChartProperty.CHART_TIME_STAMPS_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_TIME_STAMPS, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_OPENS_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_OPENS, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_HIGHS_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_HIGHS, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_LOWS_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_LOWS, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_CLOSES_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_CLOSES, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_VOLUMES_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_VOLUMES, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));
        ops.add(new StudySeriesProperty(ChartProperty.CHART_OPEN_INT_NUMBER, ChartProperty.STUDY_CODE,
                ChartProperty.OUTPUT_SERIES_OPEN_INT, new SeriesColor[] { SeriesColor.DEFAULT_COLOR }, DrawType.DRAW_NONE, DrawStyle.STYLE_SOLID));

        return ops;
    }
}
