/*
 * Describes the MOST study to the framework as a lazily built singleton. It sets the study code
 * from StudyAlgorithm.MOST and declares three input parameters: period, percentage and the
 * moving-average algorithm. It borrows two input series from the chart's closes and volumes
 * outputs and defines two drawn output series, main and mov. MostSettings reads parameter values
 * through it using the key constants declared here, and Most looks up its output series properties
 * by OUTPUT_SERIES_MAIN and OUTPUT_SERIES_MOV.
 */
package com.veldefen.atas.framework.markets.studies.most;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DomainArrayType;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class MostProperty
    extends StudyProperty
{
    /**
     * Nested holder, so INSTANCE is built only when getInstance first reads it, once, under JVM
     * class initialisation.
     */
    public static class SingletonHolder
    {
        private static final MostProperty INSTANCE = new MostProperty();

        private SingletonHolder()
        {
        }
    }

    public static final String STUDY_CODE = StudyAlgorithm.MOST.getCode();

    /**
     * These keys must match the names given to the properties below and the map keys used by
     * MostSettings.
     */
    public static final String INPUT_PARAMETER_MOV_ALGO = "movAlgo";
    public static final String INPUT_PARAMETER_PERCENTAGE = "percentage";
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_VOLUMES = "volumes";
    public static final String OUTPUT_SERIES_MAIN = "main";
    public static final String OUTPUT_SERIES_MOV = "mov";

    public enum METHOD_SETTINGS
    {
        TSF_DISPLACEMENT;
    }

    private MostProperty()
    {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

    private static final List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> inputParametersProperties = new ArrayList<StudyParameterProperty>(3);

        // Indices come from the list size before each add, giving period 0, percentage 1 and
        // movAlgo 2; period defaults to 3, with an IntegerRange built from 1, 9999 and 1.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(3), new IntegerRange(Integer.valueOf(1),
                                                                                                                                                                        Integer.valueOf(9999),
                                                                                                                                                                        Integer.valueOf(1))));

        // Percentage defaults to 2 within a DoubleRange built from 0, 100 and 1; MostAlgo divides
        // by 100 minus this value and by 100 plus it.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERCENTAGE, Double.valueOf(2), new DoubleRange(Double.valueOf(0),
                                                                                                                                                                         Double.valueOf(100),
                                                                                                                                      Double.valueOf(1))));

        // EMA is the default; each algorithm offered here has to be an instance of one of the
        // classes Most.createMovAlgoWrapper tests, or constructing a Most with it throws
        // NullPointerException.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_MOV_ALGO, StudyAlgorithm.EMA, new DomainArrayType(new StudyAlgorithm[]{
                StudyAlgorithm.VMA,
                StudyAlgorithm.EMA,
                StudyAlgorithm.SMA,
                StudyAlgorithm.WMA,
                StudyAlgorithm.WSMA,
                StudyAlgorithm.TSF,
                StudyAlgorithm.TMA,
                StudyAlgorithm.ZLEMA,
                StudyAlgorithm.EVWMA})));

        return inputParametersProperties;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // Both input series reuse the chart's own output series properties, looked up by the same
        // names, closes and volumes.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_VOLUMES));

        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // Main and mov are each a solid line with one fixed SeriesColor, and the two colours
        // differ.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                                                           STUDY_CODE,
                                                           OUTPUT_SERIES_MAIN,
                                                           new SeriesColor[]{new SeriesColor(0, 153, 51)},
                                                           DrawType.DRAW_LINE,
                                                           DrawStyle.STYLE_SOLID));

        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                                                           STUDY_CODE,
                                                           OUTPUT_SERIES_MOV,
                                                           new SeriesColor[]{new SeriesColor(0, 0, 204)},
                                                           DrawType.DRAW_LINE,
                                                           DrawStyle.STYLE_SOLID));
        
        return outputSeriesProperties;
    }

    public static final MostProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
}
