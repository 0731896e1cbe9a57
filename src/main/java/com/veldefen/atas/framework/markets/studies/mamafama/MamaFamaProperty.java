/*
 * Describes the study's inputs and outputs to the framework as one shared instance. It declares
 * two numeric parameters, fastLimit (default 0.5) and slowLimit (default 0.05). It also declares
 * one input series borrowed from the chart's closes and two line outputs, mama and fama. The
 * string constants are the keys other code uses to look these entries up: the settings read
 * parameters by these names, and the study fetches its output series by them.
 */
package com.veldefen.atas.framework.markets.studies.mamafama;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class MamaFamaProperty extends StudyProperty
{
    //-- Constants
    public static final String INPUT_PARAMETER_FAST_LIMIT = "fastLimit";
    public static final String INPUT_PARAMETER_SLOW_LIMIT = "slowLimit";
    public static final String INPUT_SERIES_CLOSES        = "closes";
    public static final String OUTPUT_SERIES_MAMA         = "mama";
    public static final String OUTPUT_SERIES_FAMA         = "fama";
    /**
     * Taken from the algorithm constant so the property and the computation share one study code;
     * every parameter and series below is tagged with it.
     */
    public static final String STUDY_CODE                 = StudyAlgorithm.MAMA_FAMA.getCode();

    //-- Instances
    public static class SingletonHolder
    {
        /**
         * The holder class delays creation until the first getInstance call, after
         * MamaFamaProperty's own statics such as STUDY_CODE are set. JVM class initialisation
         * makes that creation happen once.
         */
        private static final MamaFamaProperty INSTANCE = new MamaFamaProperty();

        private SingletonHolder() {}
    }

    //-- Construction
    private MamaFamaProperty()
    {
        super(
            MamaFamaProperty.STUDY_CODE,
            buildInputParameters(),
            buildInputSeriesProperties(),
            buildOutputSeriesProperties(),
            true);
    }

    //-- Helper
    private static List<StudyParameterProperty> buildInputParameters()
    {
        // Each entry's index is the list size when it is added, so fastLimit is 0 and slowLimit is
        // 1; reordering the adds renumbers them.
        final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(2);
        inputParameters.add(new StudyParameterProperty(
                            inputParameters.size(),
                            STUDY_CODE,
                            INPUT_PARAMETER_FAST_LIMIT,
                            Double.valueOf(0.5),
                            new DoubleRange(
                                Double.valueOf(0.01),
                                Double.valueOf(100),
                                Double.valueOf(0.001))));

        inputParameters.add(new StudyParameterProperty(
                            inputParameters.size(),
                            STUDY_CODE,
                            INPUT_PARAMETER_SLOW_LIMIT,
                            Double.valueOf(0.05),
                            new DoubleRange(
                                Double.valueOf(0.01),
                                Double.valueOf(100),
                                Double.valueOf(0.001))));
        return inputParameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
        // The closes input reuses the chart's own output property under the same name instead of
        // defining a new one.
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeries;
    }

    /**
     * Builds and returns the list of output series properties, which are made accessible to
     * the user. Each call returns new instances.
     *
     * @return The list of output series properties.
     */
    private static List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        // mama is added first, at index 0, and fama second, at index 1; each is a solid line in
        // its own colour.
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(2);
        outputSeries.add(
            new StudySeriesProperty(
                outputSeries.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAMA,
                new SeriesColor[] { new SeriesColor(0x00, 0x00, 0xCC) },
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));

        outputSeries.add(
            new StudySeriesProperty(
                outputSeries.size(),
                STUDY_CODE,
                OUTPUT_SERIES_FAMA,
                new SeriesColor[] { new SeriesColor(0xFF, 0x66, 0x00) },
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));

        return outputSeries;
    }

    //-- Properties
    public static final MamaFamaProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
}
