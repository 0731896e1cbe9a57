/*
 * Describes the Ichimoku study to the framework: its code, three integer period parameters, three
 * input series taken from the chart study, and six output series with colours and draw types.
 * IchimokuSettings uses the string constants as map keys, and Ichimoku uses them to look up output
 * series properties, so both sides follow any change to them. A single instance is created lazily
 * through a holder class and hands all three lists to the StudyProperty constructor.
 */
package com.veldefen.atas.framework.markets.studies.ichimoku;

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

public class IchimokuProperty extends StudyProperty {

    /**
     * The code is taken from the algorithm so that property and algorithm share one study code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ICHIMOKU.getCode();
    /**
     * These names are looked up among the chart study's output series properties, so each must
     * exist there.
     */
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    /**
     * These keys are used for the parameter maps built and read by IchimokuSettings.
     */
    public static final String INPUT_PARAMETER_PERIOD9 = "period9";
    public static final String INPUT_PARAMETER_PERIOD26 = "period26";
    public static final String INPUT_PARAMETER_PERIOD52 = "period52";
    /**
     * These codes select the output series properties in Ichimoku's constructor and are also the
     * properties' own names here.
     */
    public static final String OUTPUT_SERIES_TENKAN_SEN = "tenkan";
    public static final String OUTPUT_SERIES_KIJUN_SEN = "kinjun";
    public static final String OUTPUT_SERIES_CHIKOU_SPAN = "chikou";
    public static final String OUTPUT_SERIES_SENKOU_SPAN_A = "senkouSpanA";
    public static final String OUTPUT_SERIES_SENKOU_SPAN_B = "senkouSpanB";
    public static final String OUTPUT_SERIES_KUMO = "kumo";

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);
        // Each index is the list size before adding, so the parameters get 0, 1 and 2 in add
        // order. Defaults are 9, 26 and 52, each with an IntegerRange from 1 to 999.
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD9, 9, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD26, 26, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD52, 52, new IntegerRange(1, 999, 1)));
        return parameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(3);
        // The chart study's existing series properties are reused instead of defining new ones.
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeries;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(6);
        // The output indices run from 0 to 5 in add order, the same way the parameter indices are
        // assigned.
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_TENKAN_SEN, new SeriesColor[] {
            new SeriesColor(0, 0, 204)
        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_KIJUN_SEN, new SeriesColor[] {
            new SeriesColor(255, 102, 0)
        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_CHIKOU_SPAN, new SeriesColor[] {
            new SeriesColor(51, 153, 255)
        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_SENKOU_SPAN_A, new SeriesColor[] {
            new SeriesColor(0, 128, 128)
        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_SENKOU_SPAN_B, new SeriesColor[] {
            new SeriesColor(204, 0, 51)
        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        // Kumo is the only output drawn as a histogram pair and the only one with two colours, the
        // second being SeriesColor.DOWN; the other five are solid single-colour lines.
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_KUMO, new SeriesColor[] {
            new SeriesColor(0, 153, 51), SeriesColor.DOWN
        }, DrawType.DRAW_HISTOGRAM_PAIR, DrawStyle.STYLE_SOLID));
        return outputSeries;
    }

    /**
     * This is the holder idiom: the JVM initializes INSTANCE on the first access to this class,
     * which is getInstance, and class initialization makes that thread-safe.
     */
    public static class SingletonHolder {

        private static final IchimokuProperty INSTANCE = new IchimokuProperty();

        private SingletonHolder() {
        }
    }

    public static final IchimokuProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private IchimokuProperty() {
        // The three builder methods run only here, once, when INSTANCE is initialized.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
}
