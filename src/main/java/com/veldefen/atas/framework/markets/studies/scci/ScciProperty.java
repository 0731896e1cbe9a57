/*
 * Describes the SCCI study to the framework: its code, one integer period parameter, three input
 * series reused from the chart's highs, lows and closes properties, and two line outputs, scci and
 * trigger. A single instance is built lazily through the holder class; its constructor hands the
 * lists made by the static builders to StudyProperty, and Scci and ScciSettings look up series
 * properties and parameter values through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.scci;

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

public class ScciProperty
    extends StudyProperty
{
    // STUDY CODE
    public static final String STUDY_CODE = StudyAlgorithm.SCCI.getCode();

    // INPUT PARAMETER
    public static final String INPUT_PARAMETER_PERIOD = "period";

    // INPUT SERIES
    public static final String INPUT_SERIES_HIGHS = "highs";
    /**
     * Input names double as lookup keys: they select the chart output series properties below and
     * are the map keys ScciSettings reads.
     */
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";

    // OUTPUT SERIES
    public static final String OUTPUT_SERIES_SCCI = "scci";
    /**
     * Scci passes these codes to getOutputSeriesProperty to obtain its two published series.
     */
    public static final String OUTPUT_SERIES_TRIGGER = "trigger";

    // SINGLETON HOLDER
    public static class SingletonHolder
    {
        /**
         * Created when the holder class is first initialised, which happens on the first
         * getInstance call rather than when ScciProperty loads.
         */
        private static final ScciProperty INSTANCE = new ScciProperty();

        private SingletonHolder()
        {
        }
    }

    // CONSTRUCTOR
    private ScciProperty()
    {
        super(ScciProperty.STUDY_CODE, ScciProperty.buildInputParameters(), ScciProperty.buildInputSeriesProperties(), ScciProperty.buildOutputSeriesProperties());
    }

    // BUILD INPUT PARAMETERS
    private static final List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> buildInputParameters = new ArrayList<StudyParameterProperty>(1);

        // The position argument is the list size before adding, so period gets index 0; its
        // default is 14.
        buildInputParameters.add(new StudyParameterProperty(buildInputParameters.size(), STUDY_CODE, ScciProperty.INPUT_PARAMETER_PERIOD, 14,
             new IntegerRange(10, 100, 1)));

        return (buildInputParameters);
    }

    // BUILD INPUT SERIES PROPERTIES
    private static final List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> buildInputSeriesProperties = new ArrayList<StudySeriesProperty>(3);

        buildInputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(ScciProperty.INPUT_SERIES_HIGHS));
        buildInputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(ScciProperty.INPUT_SERIES_LOWS));
        buildInputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(ScciProperty.INPUT_SERIES_CLOSES));

        return (buildInputSeriesProperties);
    }

    // BUILD OUTPUT SERIES PROPERTIES
    private static final List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> buildOutputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // Sizes are read before each add, so scci gets index 0 and trigger index 1; reordering
        // these calls changes both indices.
        buildOutputSeriesProperties.add(new StudySeriesProperty(buildOutputSeriesProperties.size(), STUDY_CODE, ScciProperty.OUTPUT_SERIES_SCCI, new SeriesColor[]
            { new SeriesColor(178, 34, 34) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        buildOutputSeriesProperties.add(new StudySeriesProperty(buildOutputSeriesProperties.size(), STUDY_CODE, ScciProperty.OUTPUT_SERIES_TRIGGER, new SeriesColor[]
            { new SeriesColor(60, 179, 113) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return (buildOutputSeriesProperties);
    }

    // GET INSTANCE
    public static final ScciProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
}
