/*
 * Describes the zero-lag EMA study to the framework as a lazily built singleton: its code, one
 * integer period parameter, one input series and one drawn output series. The input entry reuses
 * the chart's own closes output property rather than defining a new one, so the study consumes the
 * parent chart's closes. ZlemaSettings and Zlema use the key constants declared here to look up
 * parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.zlema;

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

public class ZlemaProperty extends StudyProperty {

    /**
     * Read from the algorithm, so the property and the algorithm share one code.
     */
    public final static String STUDY_CODE = StudyAlgorithm.ZLEMA.getCode();
    
    public static final String INPUT_PARAMETER_PERIOD = "period";
    
    public static final String INPUT_SERIES_CLOSES = "closes";

    
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    private ZlemaProperty() {
        super(
                STUDY_CODE, 
                buildInputParameters(), 
                buildInputSeriesProperties(), 
                buildOutputSeriesProperties(), 
                true);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);
        // Passes its list position (0) first; the period defaults to 10 within IntegerRange(1,
        // 100, 1).
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 100, 1)));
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
     * Holder idiom: INSTANCE is created on the first getInstance call. By then ZlemaProperty's
     * static constants, such as STUDY_CODE, are already set, and the private constructor depends
     * on them.
     */
    public static class SingletonHolder {
        private static final ZlemaProperty INSTANCE = new ZlemaProperty();

        private SingletonHolder() {}
    }
    
    public static final ZlemaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
