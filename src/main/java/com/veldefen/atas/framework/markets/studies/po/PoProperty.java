/*
 * Describes the projection oscillator study to the framework: its code, the chart's highs, lows
 * and closes as inputs, three integer parameters with defaults and ranges, and three solid-line
 * outputs. A single shared instance is created through a holder class. Po looks up its output
 * descriptors by the output names, and the input names must match ChartProperty's series because
 * they are fetched from it.
 */
package com.veldefen.atas.framework.markets.studies.po;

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

public class PoProperty extends StudyProperty
{
    /**
     * Taking the code from the PO algorithm ties this property and the algorithm to one
     * identifier.
     */
    public static final String STUDY_CODE = StudyAlgorithm.PO.getCode();
    // Input series
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    // Input parameters
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_BASIS = "basis";
    public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";
    // Output series
    public static final String OUTPUT_SERIES_OSCILLATOR = "oscillator";
    public static final String OUTPUT_SERIES_SIGNAL = "signal";
    public static final String OUTPUT_SERIES_DIFFERENCE = "difference";

    /**
     * Java class initialization creates INSTANCE once, on the first getInstance call.
     */
    public static class SingletonHolder {
        private static final PoProperty INSTANCE = new PoProperty();

        private SingletonHolder() {}
    }

    public static final PoProperty getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(3);
        final String studyCode = STUDY_CODE;
        // list.size() gives each parameter its position (0, 1, 2) in the order added. The defaults
        // are period 14, basis 0 and signalPeriod 5.
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_PERIOD, 14, new IntegerRange(10, 100, 1)));
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_BASIS, 0, new IntegerRange(0, 100, 1)));
        list.add(new StudyParameterProperty(list.size(), studyCode, INPUT_PARAMETER_SIGNAL_PERIOD, 5, new IntegerRange(3, 100, 1)));

        return list;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
        // The chart's existing descriptors are reused, so the inputs carry the chart's own codes.
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        list.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return list;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
        final String studyCode = STUDY_CODE;
        final DrawType drawType = DrawType.DRAW_LINE;
        final DrawStyle drawStyle = DrawStyle.STYLE_SOLID;
        // The outputs get indices 0, 1 and 2 in this order: oscillator, signal, difference.
        list.add(new StudySeriesProperty(list.size(), studyCode, OUTPUT_SERIES_OSCILLATOR, new SeriesColor[]{new SeriesColor(0xa5, 0x2a, 0x2a)}, drawType, drawStyle));
        list.add(new StudySeriesProperty(list.size(), studyCode, OUTPUT_SERIES_SIGNAL, new SeriesColor[]{new SeriesColor(0x93, 0x70, 0xdb)}, drawType, drawStyle));
        list.add(new StudySeriesProperty(list.size(), studyCode, OUTPUT_SERIES_DIFFERENCE, new SeriesColor[]{new SeriesColor(0xb8, 0x86, 0x0b)}, drawType, drawStyle));
        return list;
    }

    private PoProperty()
    {
        // STUDY_CODE is already set here, because this class is initialized before its holder
        // creates INSTANCE.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }
}
