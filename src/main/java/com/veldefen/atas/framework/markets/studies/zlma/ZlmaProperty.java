/*
 * Describes the zero-lag moving average study to the framework as a lazily built singleton. It
 * gives the study's code, an integer period and a double correction factor as parameters, the
 * chart's closes as input and one solid line as output. The closes entry reuses the chart's own
 * output property, so the study reads the parent chart's closes series. ZlmaSettings and Zlma look
 * up parameters and series by the key constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.zlma;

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

public class ZlmaProperty extends StudyProperty {

    public final static String STUDY_CODE = StudyAlgorithm.ZLMA.getCode();
    
    public static final String INPUT_PARAMETER_PERIOD = "period";
    
    public static final String INPUT_PARAMETER_CORRECTION_FACTOR = "correctionFactor";
    
    public static final String INPUT_SERIES_CLOSES = "closes";

    
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    private ZlmaProperty() {
        super(
                STUDY_CODE, 
                buildInputParameters(), 
                buildInputSeriesProperties(), 
                buildOutputSeriesProperties(), 
                true);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        // Each parameter gets its list position first, 0 for period and 1 for the correction
        // factor, so the order of these adds sets those positions.
        List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);
        parameters.add(new StudyParameterProperty(
                parameters.size(), 
                STUDY_CODE, 
                INPUT_PARAMETER_PERIOD, 
                10, 
                new IntegerRange(1, 100, 1)));
        // Defaults to 0.7 within DoubleRange(0.01, 100, 0.001), given as a double literal to match
        // the Double type ZlmaSettings reads.
        parameters.add(new StudyParameterProperty(
                parameters.size(), 
                STUDY_CODE, 
                INPUT_PARAMETER_CORRECTION_FACTOR, 
                0.7d, 
                new DoubleRange(0.01d, 100d, 0.001d)));
        return parameters;
    }
    
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
        series.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return series;
    }
    
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);
        series.add(new StudySeriesProperty(
                series.size(), 
                STUDY_CODE, 
                OUTPUT_SERIES_MAIN, 
                new SeriesColor[] {new SeriesColor(0xa5, 0x2a, 0x2a)}, 
                DrawType.DRAW_LINE, 
                DrawStyle.STYLE_SOLID));
        return series;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, when STUDY_CODE and the other
     * statics the constructor uses are already set.
     */
    public static class SingletonHolder {
        private static final ZlmaProperty INSTANCE = new ZlmaProperty();

        private SingletonHolder() {}
    }
    
    public static final ZlmaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
