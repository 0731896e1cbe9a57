/*
 * Describes the full stochastic study to the framework: its code, its three integer inputs, its
 * three price inputs and its two drawn outputs. A single shared instance is built lazily through a
 * holder class. The settings and study classes read parameter values and output series properties
 * from that instance by the string keys declared here.
 */
package com.veldefen.atas.framework.markets.studies.stochfull;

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

public class StochFullProperty extends StudyProperty {

    /**
     * The same keys index the maps built by StochFullSettings and the properties declared below.
     */
    public static final String INPUT_PARAMETER_X = "x";
    public static final String INPUT_PARAMETER_Y = "y";
    public static final String INPUT_PARAMETER_Z = "z";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    //Output
    public static final String OUTPUT_SERIES_TARGET_K = "targetK";
    public static final String OUTPUT_SERIES_TARGET_D = "targetD";
    /**
     * Taken from the algorithm's code so that the properties and the algorithm share one
     * identifier. It is set before the singleton is built because getInstance lives on this class,
     * which initializes this class's statics first.
     */
    public static final String STUDY_CODE = StudyAlgorithm.FULL.getCode();

    //*****************************   STATIC CODE   ************************************************

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);

        // The index comes from the list size before each add, giving 0, 1 and 2 in order; the
        // defaults are 5, 8 and 3, each bounded by IntegerRange(1, 999, 1).
        parameters.add(new StudyParameterProperty(parameters.size(), StochFullProperty.STUDY_CODE, StochFullProperty.INPUT_PARAMETER_X, 5, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(), StochFullProperty.STUDY_CODE, StochFullProperty.INPUT_PARAMETER_Y, 8, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(), StochFullProperty.STUDY_CODE, StochFullProperty.INPUT_PARAMETER_Z, 3, new IntegerRange(1, 999, 1)));

        return parameters;

    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);

        // Reuses the chart's closes, highs and lows output properties; these literals match the
        // INPUT_SERIES_ constants above.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));

        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // K is drawn as a solid line in the primary color at index 0, and D in the secondary color
        // at index 1.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), StochFullProperty.STUDY_CODE, StochFullProperty.OUTPUT_SERIES_TARGET_K, new SeriesColor[]{SeriesColor.PRIMARY}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), StochFullProperty.STUDY_CODE, StochFullProperty.OUTPUT_SERIES_TARGET_D, new SeriesColor[]{SeriesColor.SECONDARY}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return outputSeriesProperties;
    }

    public static final StochFullProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //*****************************   CLASS CODE   *************************************************

    public static class SingletonHolder {

        /**
         * Created on first access to the holder through JVM class initialization, after the outer
         * class's statics, such as STUDY_CODE, are already set.
         */
        private static final StochFullProperty INSTANCE = new StochFullProperty();

        private SingletonHolder() {}
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private StochFullProperty() {
        super(
                StochFullProperty.STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties(),
                50.0);
    }

}
