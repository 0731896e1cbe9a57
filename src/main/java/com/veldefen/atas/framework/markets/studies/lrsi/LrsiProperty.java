/*
 * Describes the LRSI study to the framework: its code, one numeric input parameter, one input
 * series and one drawn output series. A single instance is built lazily by the nested holder class
 * and reached through getInstance. LrsiSettings reads parameter values through it, and Lrsi looks
 * up the output series property by the code OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.lrsi;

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

public class LrsiProperty extends StudyProperty
{
    
    /**
     * The study code is taken from the shared algorithm instance, so property and algorithm always
     * report the same code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.LRSI.getCode();
    
    
    /**
     * These keys are shared with LrsiSettings, which uses them in its parameter and series maps,
     * so renaming one here changes what those maps must contain.
     */
    public static final String INPUT_PARAMETER_GAMA = "gama";
    
    public static final String INPUT_SERIES_CLOSES = "closes";
    
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    /**
     * Private constructor - singleton pattern.
     */
    private LrsiProperty()
    {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }
    
    private static List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
        // The index comes from list.size(), so the first and only parameter is at 0; the default
        // is 0.5 and the range values are passed as given.
        list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_GAMA, Double.valueOf(0.5),
                new DoubleRange(Double.valueOf(-0.5), Double.valueOf(1.05), Double.valueOf(0.001))));
        return list;
    }
    
    private static List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        // The input is the chart study's own closes output property, so the closes series is
        // described by the chart study rather than redefined here.
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return list;
    }
    
    private static List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.DEFAULT_LINE},
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return list;
    }
    
    /**
     * Holder for the Singleton instance.
     */
    public static class SingletonHolder
    {
        /**
         * The holder class is initialized by the JVM only on the first getInstance call, which
         * makes creation lazy and runs the constructor once.
         */
        private static final LrsiProperty INSTANCE = new LrsiProperty();
        
        private SingletonHolder()
        {
        }
    }
    
    public static final LrsiProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    
}
