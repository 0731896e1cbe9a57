/*
 * Describes the LWMA study to the framework: its code, an integer period parameter, the closes
 * input series and one drawn output series. A single instance is built lazily by the nested holder
 * class and reached through getInstance. LwmaSettings reads the period through it, and Lwma looks
 * up the output series property by the code OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.lwma;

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

public class LwmaProperty extends StudyProperty
{
    
    /**
     * Taking the code from the algorithm instance keeps the property and the algorithm reporting
     * the same code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.LWMA.getCode();
    
    /**
     * These keys must match the map keys that LwmaSettings writes and reads.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    
    public static final String INPUT_SERIES_CLOSES = "closes";
    
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    /**
     * Private constructor - singleton pattern.
     */
    private LwmaProperty()
    {
        // Unlike LrsiProperty, this passes an extra true flag to the base constructor.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
    
    private static List<StudyParameterProperty> buildInputParameters()
    {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
        // The period defaults to 8, and the range values are passed as given; the index comes from
        // list.size(), so it is 0.
        list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 8, new IntegerRange(3, 100, 1)));
        return list;
    }
    
    private static List<StudySeriesProperty> buildInputSeriesProperties()
    {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        // Uses the chart study's closes output property, so the input is described by the chart
        // study rather than redefined here.
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return list;
    }
    
    private static List<StudySeriesProperty> buildOutputSeriesProperties()
    {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        // The line is drawn solid, using the given color components.
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(165, 42, 42)},
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return list;
    }
    
    /**
     * Holder for the Singleton instance.
     */
    public static class SingletonHolder
    {
        /**
         * The JVM initializes the holder on the first getInstance call, so the constructor runs
         * lazily and only once.
         */
        private static final LwmaProperty INSTANCE = new LwmaProperty();
        
        private SingletonHolder()
        {
        }
    }
    
    public static final LwmaProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }
    
}
