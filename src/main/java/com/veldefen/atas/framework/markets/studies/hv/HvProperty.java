/*
 * Builds, once, the description of the study computed by StudyAlgorithm.HV. It has one integer
 * parameter named period, with default 14 and range arguments 10, 100, 1. Its only input is the
 * chart's closes series, and its one output, main, is drawn as a solid line. A holder class delays
 * construction until getInstance is first called.
 */
package com.veldefen.atas.framework.markets.studies.hv;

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

public class HvProperty extends StudyProperty {
    @SuppressWarnings({"unused"})
    public HvProperty(final HvProperty cache) {
        this();
    }
    private HvProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
            buildOutputSeriesProperties());
    }
    
    public static final HvProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public static class SingletonHolder {
        /**
         * The holder creates the instance only when getInstance first runs, by which time
         * HvProperty's static fields are set. The constructor reads STUDY_CODE, which comes from a
         * method call and is not a compile-time constant. Creating the instance from an earlier
         * static field of HvProperty would therefore see it as null.
         */
        private static final HvProperty INSTANCE = new HvProperty(null);

        private SingletonHolder() {}
    }
    
    public static final String STUDY_CODE = StudyAlgorithm.HV.getCode();
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> tmp = new ArrayList<StudyParameterProperty>(1);
        // tmp.size() gives each entry its position in the list, here 0.
        tmp.add(new StudyParameterProperty(tmp.size(), HvProperty.STUDY_CODE, HvProperty.INPUT_PARAMETER_PERIOD,
            14, new IntegerRange(10, 100, 1)));
        return tmp;
    }
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> tmp = new ArrayList<StudySeriesProperty>(1);
        // Reads the chart's "closes" property, the same key HvSettings looks up through
        // INPUT_SERIES_CLOSES.
        tmp.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return tmp;
    }
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> tmp = new ArrayList<StudySeriesProperty>(1);
       tmp.add(new StudySeriesProperty(tmp.size(), HvProperty.STUDY_CODE, HvProperty.OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(0, 128, 128 /*008080 */)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return tmp;
    }
}
