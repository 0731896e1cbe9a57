/*
 * Describes the stochastic RSI study to the framework: its code, its two integer inputs, its
 * single close input and its two drawn outputs. One shared instance is built lazily by a holder
 * class. The settings and study classes read parameter values and output properties from that
 * instance by the keys declared here.
 */
package com.veldefen.atas.framework.markets.studies.stochrsi;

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

public class StochRsiProperty extends StudyProperty {

    /**
     * These keys are shared with the maps built by StochRsiSettings.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_MA_PERIOD = "maPeriod";
    public static final String INPUT_SERIES_CLOSES = "closes";
    //Output
    public static final String OUTPUT_SERIES_TARGET_K = "targetK";
    public static final String OUTPUT_SERIES_TARGET_D = "targetD";
    /**
     * Taken from the SRSI algorithm so that both share one identifier; it is set before the holder
     * builds the instance because getInstance lives on this class.
     */
    public static final String STUDY_CODE = StudyAlgorithm.SRSI.getCode();

    //*****************************   STATIC CODE   ************************************************

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);

        // Indexes 0 and 1 come from the list size; the defaults are 14 and 3, each bounded by
        // IntegerRange(1, 9999, 1).
        parameters.add(new StudyParameterProperty(parameters.size(), StochRsiProperty.STUDY_CODE, StochRsiProperty.INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 9999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(), StochRsiProperty.STUDY_CODE, StochRsiProperty.INPUT_PARAMETER_MA_PERIOD, 3, new IntegerRange(1, 9999, 1)));

        return parameters;

    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        // The literal matches INPUT_SERIES_CLOSES, which ties the input to the chart's closes
        // output.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), StochRsiProperty.STUDY_CODE, StochRsiProperty.OUTPUT_SERIES_TARGET_K, new SeriesColor[]{SeriesColor.PRIMARY}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        // D uses an explicitly built SeriesColor instead of SECONDARY, unlike the full
        // stochastic's D.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), StochRsiProperty.STUDY_CODE, StochRsiProperty.OUTPUT_SERIES_TARGET_D, new SeriesColor[]{new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return outputSeriesProperties;
    }

    public static final StochRsiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //*****************************   CLASS CODE   *************************************************

    public static class SingletonHolder {

        /**
         * Created on first access to the holder, after the outer class's statics, such as
         * STUDY_CODE, are set.
         */
        private static final StochRsiProperty INSTANCE = new StochRsiProperty();

        private SingletonHolder() {}
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private StochRsiProperty() {
        super(
                StochRsiProperty.STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties(),
                50.0);
    }

}
