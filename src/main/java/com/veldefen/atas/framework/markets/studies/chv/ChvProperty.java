/*
 * Describes the CHV study's parameters and series to the framework. A single shared instance,
 * built on the first call to getInstance, lists two integer period parameters. It takes its high
 * and low inputs from the chart's own output series properties and declares one line output named
 * main. ChvSettings reads parameter values and series keys through the constants and instance
 * here, and Chv looks up its output property by OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.chv;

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

public class ChvProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD_MA = "maPeriod";
    public static final String INPUT_PARAMETER_PERIOD_ROC = "rocPeriod";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taken from StudyAlgorithm.CHV, so the property description and the algorithm share one study
     * code.
     */
    public final static String STUDY_CODE = StudyAlgorithm.CHV.getCode();

    /**
     * Holder class: the JVM initializes INSTANCE only when getInstance first reads it, which gives
     * lazy, once-only construction without explicit locking.
     */
    public static class SingletonHolder {

        private static final ChvProperty INSTANCE = new ChvProperty();

        private SingletonHolder() {
            // private to prevent anyone else from instantiating
        }
    }

    private ChvProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0);
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);
        // Each parameter's index is the list size before it is added, so maPeriod gets 0 and
        // rocPeriod gets 1; both default to 10, with bounds of 1 and 1015.
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_MA, 10, new IntegerRange(1, 1015, 1)));
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD_ROC, 10, new IntegerRange(1, 1015, 1)));
        return result;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);

        // Inputs reuse the chart's high and low output properties, so this study is fed from chart
        // series with those codes.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));

        return result;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 0x99, 0x33)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return result;
    }

    public static final ChvProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }


}
