/*
 * Describes the Vortex study: a code from StudyAlgorithm.VORTEX, one integer period parameter,
 * three input series reused from the chart's highs, lows and closes outputs, and two solid line
 * outputs, up and down. The instance is a lazily built singleton held in a nested class and is
 * created on the first getInstance call, after the static code and name constants are set.
 */
package com.veldefen.atas.framework.markets.studies.vortex;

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

public class VortexProperty extends StudyProperty {

    public static class SingletonHolder {

        private static final VortexProperty INSTANCE = new VortexProperty();

        private SingletonHolder() {}
    }
    public static final String STUDY_CODE = StudyAlgorithm.VORTEX.getCode();
    /**
     * These names are the keys of the parameter and series maps that VortexSettings builds and
     * reads, so renaming one changes both sides.
     */
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String OUTPUT_SERIES_UP = "up";
    public static final String OUTPUT_SERIES_DOWN = "down";

    private VortexProperty() {
        super(VortexProperty.STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
                buildOutputSeriesProperties(), false);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> inputParamsProperties = new ArrayList<StudyParameterProperty>(1);
        // The period defaults to 14, and its range is given by IntegerRange(10, 100, 1). Its
        // position is 0, taken from the list's size when it is still empty.
        inputParamsProperties.add(new StudyParameterProperty(inputParamsProperties.size(),
                STUDY_CODE, INPUT_PARAMETER_PERIOD, 14,
                new IntegerRange(10, 100, 1)));
        return inputParamsProperties;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
        // Each literal must match a chart output series name, and they equal the INPUT_SERIES
        // constants that the settings use as map keys.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(2);
        final SeriesColor[] upcolor = {new SeriesColor(100, 0, 0)};
        // Positions come from the list size, so up is 0 and down is 1; reordering these two adds
        // would swap their positions.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                VortexProperty.STUDY_CODE, OUTPUT_SERIES_UP, upcolor,
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        final SeriesColor[] downcolor = {new SeriesColor(0, 0, 100)};
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                VortexProperty.STUDY_CODE, OUTPUT_SERIES_DOWN, downcolor,
                DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeriesProperties;
    }

    public final static VortexProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
