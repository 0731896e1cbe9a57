/*
 * Describes the TSI study to the framework: four integer parameters with defaults and ranges, the
 * closes input borrowed from the chart's series, and three solid line outputs named tsi, signal
 * and diff. One instance is created lazily through the holder class on the first getInstance call,
 * and both the study and its settings read names and values through it.
 */
package com.veldefen.atas.framework.markets.studies.tsi;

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

public class TsiProperty extends StudyProperty {

    public static final String STUDY_CODE = StudyAlgorithm.TSI.getCode();
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_PARAMETER_SHORT_PERIOD = "shortPeriod";
    public static final String INPUT_PARAMETER_LONG_PERIOD = "longPeriod";
    public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";
    public static final String INPUT_PARAMETER_MOM_PERIOD = "momPeriod";

    public static final String OUTPUT_SERIES_TSI = "tsi";
    public static final String OUTPUT_SERIES_SIGNAL = "signal";
    public static final String OUTPUT_SERIES_DIFF = "diff";

    public static class SingletonHolder {

        /**
         * Created once, when the JVM first initialises SingletonHolder.
         */
        private static final TsiProperty INSTANCE = new TsiProperty();

        private SingletonHolder() {}

    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(4);

        // Parameters are numbered by insertion order: short 0, long 1, signal 2, momentum 3. Short
        // defaults to 13 within 3 to 100.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_SHORT_PERIOD, 13,
                                              new IntegerRange(3, 100, 1)));
        // Long defaults to 25 and signal to 7, both limited to 3 through 100.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_LONG_PERIOD, 25, new IntegerRange(3, 100, 1)));
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_SIGNAL_PERIOD, 7, new IntegerRange(3, 100, 1)));
        // The momentum period alone may go down to 1, which is also its default.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_MOM_PERIOD, 1, new IntegerRange(1, 100, 1)));

        return result;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);
        final ChartProperty chartPropety = ChartProperty.getInstance();

        // Closes is identified by the chart study's own output series property rather than a new
        // one.
        result.add(chartPropety.getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return result;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(3);

        // Each output is a solid line with its own RGB colour: tsi (165, 42, 42), signal (46, 139,
        // 87), diff (184, 134, 11).
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_TSI, new SeriesColor[] {new SeriesColor(165,42,42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL, new SeriesColor[] {new SeriesColor(46,139,87)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_DIFF, new SeriesColor[] {new SeriesColor(184,134,11)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return result;
    }

    public static final TsiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TsiProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

}
