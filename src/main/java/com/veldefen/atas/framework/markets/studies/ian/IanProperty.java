/*
 * Builds, once, the description of the study computed by StudyAlgorithm.IAN. It has three integer
 * parameters, sf1, sf2 and sf3, with defaults 4, 17 and 21, and the chart's closes series as its
 * single input. Its three outputs, ianOsc, histogram and signalLine, are drawn as solid lines.
 * Construction waits in a holder class until getInstance is first called. Each list entry receives
 * its position through tmp.size(), so reordering the add calls renumbers them.
 */
package com.veldefen.atas.framework.markets.studies.ian;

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

public class IanProperty extends StudyProperty {
    @SuppressWarnings({"unused"})
    public IanProperty(final IanProperty cache) {
        this();
    }
    private IanProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
            buildOutputSeriesProperties());
    }
    
    public static final IanProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public static class SingletonHolder {
        /**
         * Creating the instance here rather than in a static field of IanProperty means
         * STUDY_CODE, which comes from a method call rather than a constant, is already set when
         * the constructor reads it.
         */
        private static final IanProperty INSTANCE = new IanProperty(null);

        private SingletonHolder() {}
    }
    
    public static final String STUDY_CODE = StudyAlgorithm.IAN.getCode();
    public static final String INPUT_PARAMETER_SF1 = "sf1";
    public static final String INPUT_PARAMETER_SF2 = "sf2";
    public static final String INPUT_PARAMETER_SF3 = "sf3";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_IAN_OSC = "ianOsc";
    public static final String OUTPUT_SERIES_HISTOGRAM = "histogram";
    public static final String OUTPUT_SERIES_SIGNAL_LINE = "signalLine";
    
    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> tmp = new ArrayList<StudyParameterProperty>(3);
        // All three parameters share range arguments 3, 100, 1, and their positions 0, 1, 2 follow
        // the add order.
        tmp.add(new StudyParameterProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.INPUT_PARAMETER_SF1,
            4, new IntegerRange(3, 100, 1)));
        tmp.add(new StudyParameterProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.INPUT_PARAMETER_SF2,
            17, new IntegerRange(3, 100, 1)));
        tmp.add(new StudyParameterProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.INPUT_PARAMETER_SF3,
            21, new IntegerRange(3, 100, 1)));
        return tmp;
    }
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> tmp = new ArrayList<StudySeriesProperty>(1);
        // Uses the same "closes" key that IanSettings reads through INPUT_SERIES_CLOSES.
        tmp.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return tmp;
    }
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> tmp = new ArrayList<StudySeriesProperty>(3);
        // Outputs get positions 0, 1, 2 in the order oscillator, histogram, signal line. This
        // differs from the compute arguments, which run oscillator, signal, histogram.
        tmp.add(new StudySeriesProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.OUTPUT_SERIES_IAN_OSC, new SeriesColor[]{new SeriesColor(165, 42, 42 /*A52A2A */)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        tmp.add(new StudySeriesProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.OUTPUT_SERIES_HISTOGRAM, new SeriesColor[]{new SeriesColor(160, 32, 240 /*A020F0 */)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        tmp.add(new StudySeriesProperty(tmp.size(), IanProperty.STUDY_CODE, IanProperty.OUTPUT_SERIES_SIGNAL_LINE, new SeriesColor[]{new SeriesColor(70, 130, 180 /*4682B4 */)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return tmp;
    }
}
