/*
 * Describes the study's two input parameters, period and poles, its closes input series and its
 * single line output, and serves one shared instance of that description. The input series reuses
 * the chart study's closes property. The study code comes from the GMA algorithm.
 */
package com.veldefen.atas.framework.markets.studies.gma;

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

public class GmaProperty extends StudyProperty {

  /**
   * The nested holder creates the instance on the first getInstance call, after GmaProperty's
   * statics, such as STUDY_CODE, have been initialized for the constructor to use.
   */
  public static class SingletonHolder {
        private static final GmaProperty INSTANCE = new GmaProperty();

        private SingletonHolder() {}
    }

    public static final String STUDY_CODE = StudyAlgorithm.GMA.getCode();
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_POLES = "poles";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MAIN = "main";

    public GmaProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

    public static final GmaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
        // The list size supplies the index, so period gets 0 and poles gets 1; period defaults to
        // 12, within an IntegerRange of 10 to 100.
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 12, new IntegerRange(10, 100, 1)));
        // Poles default to 3, within an IntegerRange of 1 to 3; GmaAlgo adds higher-order terms
        // only for 2 or more poles.
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_POLES, 3, new IntegerRange(1, 3, 1)));
        return inputParameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeries;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(255, 218, 185)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeries;
    }

}
