/*
 * Describes the SCOG study to the framework: its code, one integer period parameter defaulting to
 * 10, the chart's closes series as sole input, and two line outputs, scog and trigger. One
 * instance is created lazily through the holder class, and its constructor hands the three lists
 * from the static builders to StudyProperty; Scog and ScogSettings reach it through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.scog;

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

public class ScogProperty
    extends StudyProperty
{
    // STUDY CODE
    public static final String STUDY_CODE = StudyAlgorithm.SCOG.getCode();

    // INPUT PARAMETER
    public static final String INPUT_PARAMETER_PERIOD = "period";

    // INPUT SERIES
    public static final String INPUT_SERIES_CLOSES = "closes";

    // OUTPUT SERIES
    public static final String OUTPUT_SERIES_SCOG = "scog";
    /**
     * Scog passes these codes to getOutputSeriesProperty when obtaining its two series.
     */
    public static final String OUTPUT_SERIES_TRIGGER = "trigger";

    // SINGLETON HOLDER
    public static class SingletonHolder
    {
        /**
         * Initialised on the first getInstance call, when the holder class is first used.
         */
        private static final ScogProperty INSTANCE = new ScogProperty();

        private SingletonHolder()
        {
        }
    }

    // CONSTRUCTOR
    private ScogProperty()
    {
        // The static builders run before the superclass constructor and read STUDY_CODE, which is
        // already set once this class has initialised.
        super(ScogProperty.STUDY_CODE, ScogProperty.buildInputParameters(), ScogProperty.buildInputSeriesProperties(), ScogProperty.buildOutputSeriesProperties());
    }

    // BUILD INPUT PARAMETERS
    private static final List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> buildInputParameters = new ArrayList<StudyParameterProperty>(1);

        // The index argument is the list size before adding, so period takes index 0.
        buildInputParameters.add(
            new StudyParameterProperty(buildInputParameters.size(), STUDY_CODE, ScogProperty.INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));

        return (buildInputParameters);
    }

    // BUILD INPUT SERIES PROPERTIES
    private static final List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> buildInputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        // The name closes must match a chart output series code, and is also the key ScogSettings
        // reads.
        buildInputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(ScogProperty.INPUT_SERIES_CLOSES));

        return (buildInputSeriesProperties);
    }

    // BUILD OUTPUT SERIES PROPERTIES
    private static final List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> buildOutputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // Sizes are read before each add, so scog gets index 0 and trigger index 1.
        buildOutputSeriesProperties
            .add(new StudySeriesProperty(buildOutputSeriesProperties.size(), STUDY_CODE, ScogProperty.OUTPUT_SERIES_SCOG, new SeriesColor[]
                { new SeriesColor(184, 134, 11) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        buildOutputSeriesProperties
            .add(new StudySeriesProperty(buildOutputSeriesProperties.size(), STUDY_CODE, ScogProperty.OUTPUT_SERIES_TRIGGER, new SeriesColor[]
                { new SeriesColor(173, 234, 234) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return (buildOutputSeriesProperties);
    }

    // GET INSTANCE
    public static final ScogProperty getInstance()
    {
        return ScogProperty.SingletonHolder.INSTANCE;
    }
}
