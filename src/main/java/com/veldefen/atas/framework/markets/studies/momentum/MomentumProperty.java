/*
 * Describes the momentum study to the framework as a lazily built singleton. It sets the study
 * code from StudyAlgorithm.MOM, declares one integer input parameter, borrows one input series
 * from the chart's closes output, and defines one drawn output series. MomentumSettings reads
 * parameter values through it, and Momentum looks up its output series property by
 * OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.momentum;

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

public class MomentumProperty
    extends StudyProperty
{
    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, and JVM class
     * initialisation builds it exactly once.
     */
    public static class SingletonHolder
    {
        private static final MomentumProperty INSTANCE = new MomentumProperty();

        private SingletonHolder()
        {
        }
    }

    public static final String STUDY_CODE = StudyAlgorithm.MOM.getCode();

    /**
     * These keys must match the names given to the properties below and the map keys that
     * MomentumSettings reads and writes.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MAIN = "main";

    private MomentumProperty()
    {
        super(STUDY_CODE,
              buildInputParameters(),
              buildInputSeriesProperties(),
              buildOutputSeriesProperties(),
              0.0);
    }

    private static List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> inputParametersProperties = new ArrayList<StudyParameterProperty>(1);

        // Each property's index is the list size before the add, so period gets index 0; its
        // default is 10 and its IntegerRange is built from 1, 999 and 1.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(10), new IntegerRange(Integer.valueOf(1),
                                                                                                                                                                        Integer.valueOf(999),
                                                                                                                                                                        Integer.valueOf(1))));

        return inputParametersProperties;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        // The input series reuses the chart's own closes output series property rather than
        // declaring a separate one.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return inputSeriesProperties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        // Main, at index 0, is a single solid line in the default series colour.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.DEFAULT}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return outputSeriesProperties;
    }

    public static final MomentumProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
}
