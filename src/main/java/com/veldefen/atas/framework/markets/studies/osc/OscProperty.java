/*
 * OscProperty is the single description of the OSC study, built lazily through a holder class. It
 * declares two integer parameters, longPeriod (default 28) and shortPeriod (default 14), one input
 * series taken from the chart's "closes" output, and one solid line output named "main". Its study
 * code comes from StudyAlgorithm.OSC, so the property and the algorithm share one code.
 * OscSettings and Osc use the string constants here as lookup keys.
 */
package com.veldefen.atas.framework.markets.studies.osc;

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

public class OscProperty extends StudyProperty {

    /**
     * Key of the output series that Osc fetches from the quote source.
     */
    public static final String OUTPUT_SERIES_MAIN           = "main";
    /**
     * Parameter keys read and written by OscSettings; changing them breaks existing parameter
     * maps.
     */
    public static final String INPUT_PARAMETER_LONG_PERIOD  = "longPeriod";
    public static final String INPUT_PARAMETER_SHORT_PERIOD = "shortPeriod";
    public static final String INPUT_SERIES_CLOSES          = "closes";
    /**
     * Read during static initialization, so StudyAlgorithm.OSC must already be constructed when
     * this class loads.
     */
    public static final String STUDY_CODE                   = StudyAlgorithm.OSC.getCode();
    
    public static class SingletonHolder {
        /**
         * The JVM runs this initializer once, on the first getInstance call, so the constructor
         * never runs twice.
         */
        private static final OscProperty INSTANCE = new OscProperty();

        private SingletonHolder() {}
    }
    
    private OscProperty() {
        // Unlike OsmaProperty, this passes a fifth argument, 100.0, to the base constructor.
        super(
                STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties(),
                100.0);
    }
    
    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(1);
        
        // result.size() gives the index, so the order of the add calls fixes longPeriod at 0 and
        // shortPeriod at 1.
        result.add(new StudyParameterProperty(
                result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_LONG_PERIOD,
                28,
                new IntegerRange(
                        2,
                        999,
                        1)));
        
        result.add(new StudyParameterProperty(
                result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_SHORT_PERIOD,
                14,
                new IntegerRange(
                        1,
                        999,
                        1)));

        return result;
    }
    
    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's "closes" output property as this study's input, linking the two by
        // the same descriptor.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        
        return result;
    }
    
    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

        // The only output, so its index from result.size() is 0.
        result.add(new StudySeriesProperty(
                result.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                new SeriesColor[] {
                        new SeriesColor(0x00, 0x99, 0x33)},
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        
        return result;
    }
    
    public static final OscProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    
}
