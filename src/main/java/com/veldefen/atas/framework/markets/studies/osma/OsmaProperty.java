/*
 * OsmaProperty is the single description of the OSMA study, built lazily through a holder class.
 * It declares two integer parameters, firstPeriod (default 12) and secondPeriod (default 26), one
 * input series taken from the chart's "closes" output, and one solid line output named "main". Its
 * study code comes from StudyAlgorithm.OSMA, so the property and the algorithm share one code.
 * OsmaSettings and Osma use the string constants as lookup keys.
 */
package com.veldefen.atas.framework.markets.studies.osma;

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

public class OsmaProperty extends StudyProperty {
    
    public static final String OUTPUT_SERIES_MAIN            = "main";
    /**
     * Parameter keys read and written by OsmaSettings; renaming them breaks existing parameter
     * maps.
     */
    public static final String INPUT_PARAMETER_FIRST_PERIOD  = "firstPeriod";
    public static final String INPUT_PARAMETER_SECOND_PERIOD = "secondPeriod";
    public static final String INPUT_SERIES_CLOSES           = "closes";
    /**
     * Needs StudyAlgorithm.OSMA to be built before this class initializes.
     */
    public static final String STUDY_CODE                    = StudyAlgorithm.OSMA.getCode();

    public static class SingletonHolder {
        /**
         * Built once by JVM class initialization, on the first getInstance call.
         */
        private static final OsmaProperty INSTANCE = new OsmaProperty();

        private SingletonHolder() {}
    }
    
    private OsmaProperty() {
        // Uses the four-argument base constructor, unlike OscProperty, which passes an extra
        // 100.0.
        super(
                STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties());
    }
    
    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);

        // result.size() gives index 0 here and 1 for secondPeriod, so the add order fixes the
        // indices.
        result.add(new StudyParameterProperty(
                result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_FIRST_PERIOD,
                12,
                new IntegerRange(
                        10,
                        100,
                        1)));
        
        result.add(new StudyParameterProperty(
                result.size(),
                STUDY_CODE,
                INPUT_PARAMETER_SECOND_PERIOD,
                26,
                new IntegerRange(
                        10,
                        100,
                        1)));
        
        return result;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's "closes" output property as this study's input.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        
        return result;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);
        
        // The only output, at index 0.
        result.add(new StudySeriesProperty(
                result.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                new SeriesColor[] {
                        new SeriesColor(0xA5, 0x2A, 0x2A)},
                        DrawType.DRAW_LINE,
                        DrawStyle.STYLE_SOLID));
        
        return result;
    }

    public static final OsmaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
}
