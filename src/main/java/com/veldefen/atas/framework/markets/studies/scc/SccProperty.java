/*
 * Describes the SCC study once for the program: its code, a double alpha and an integer period
 * parameter, the close series taken from the chart study's outputs, and two line outputs, scc and
 * trigger. A single instance is built lazily through a holder class and returned by getInstance.
 * Scc, SccSettings and SccAlgo read codes, defaults and series properties from it, so the
 * constants here are lookup keys that must match the callers' maps.
 */
package com.veldefen.atas.framework.markets.studies.scc;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class SccProperty extends StudyProperty
{
    //================ SINGLETON SUPPORT ==============//
    /**
     * Singleton instance holder
     */
    public static class SingletonHolder
    {
        /**
         * The holder loads on the first getInstance call, after SccProperty's static fields such
         * as STUDY_CODE are set, so the constructor never sees them null. JVM class initialisation
         * also ensures this instance is created once.
         */
        private static final SccProperty INSTANCE = new SccProperty();

        private SingletonHolder() {}
    }

    /**
     * Return singleton instance
     */
    public static final SccProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //================ STUDY CODE ==============//
    /** Study code */
    public static final String STUDY_CODE = StudyAlgorithm.SCC.getCode();

    //================ INPUT PARAMETERS ==============//
    /** Parameter codes */
    public static final String INPUT_PARAMETER_ALPHA = "alpha";
   public static final String INPUT_PARAMETER_PERIOD = "period";

    //================ INPUT SERIES ==============//
    /** Series codes */
    public static final String INPUT_SERIES_CLOSES = "closes";

    //================ OUTPUT SERIES ==============//
    /** Series codes */
    public static final String OUTPUT_SERIES_SCC = "scc";
    public static final String OUTPUT_SERIES_TRIGGER = "trigger";

    //================ CONSTRUCTORS ==============//
    private   SccProperty()
    {
        // The build methods are static because they run before the object exists; they need
        // STUDY_CODE already set.
        super(STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties());
    }

    //================ PROPERTIES BUILD METHODS ==============//
    /**
     * Build input parameter properties
     */
    private static final List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);
        // Alpha sits at position 0 with default 0.07 and DoubleRange(0.01, 9.9, 0.001);
        // SccSettings reads it as a Double.
        properties.add(new StudyParameterProperty(properties.size(),
                STUDY_CODE,
                INPUT_PARAMETER_ALPHA,
                0.07,
                new DoubleRange(0.01, 9.9, 0.001)));
      // Period sits at position 1 with default 14. SccAlgo casts this default, not the configured
      // value, to Integer and adds it to the configured period for the CC step. With a configured
      // period of 10, CC gets 14 + 10 = 24, so changing this default changes every SCC result.
      properties.add(new StudyParameterProperty(properties.size(),
              STUDY_CODE,
              INPUT_PARAMETER_PERIOD,
              14,
              new IntegerRange(1, 1000, 1)));
        return properties;
    }

    /**
     * Build input series properties
     */
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
        // The closes input is the chart study's own output property, so the code closes must exist
        // in ChartProperty.
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return properties;
    }

    /**
     * Build output series properties
     */
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(2);
        // Positions follow insertion order, so scc is 0 and trigger is 1. Scc fetches both entries
        // by these codes.
        properties.add(new StudySeriesProperty(properties.size(),
                STUDY_CODE,
                OUTPUT_SERIES_SCC,
                new SeriesColor[] { new SeriesColor(165, 42, 42) },
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        properties.add(new StudySeriesProperty(properties.size(),
                STUDY_CODE,
                OUTPUT_SERIES_TRIGGER,
                new SeriesColor[] { new SeriesColor(50, 205, 50) },
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return properties;
    }
}
