/*
 * Describes the volume study: a code taken from StudyAlgorithm.VOL, no input parameters, one input
 * series reused from the chart's "volumes" output, and one output series drawn as solid bars. The
 * instance is a lazily created singleton held in a nested class and is built on the first
 * getInstance call.
 */
package com.veldefen.atas.framework.markets.studies.vol;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class VolProperty extends StudyProperty {

    public static class SingletonHolder {

        private static final VolProperty INSTANCE = new VolProperty();

        private SingletonHolder() {}
    }
    /**
     * The input and output series share the name "volumes", and VolSettings looks up its input map
     * with the input constant.
     */
    public static final String INPUT_SERIES_VOLUMES = "volumes";
    public static final String OUTPUT_SERIES_VOLUMES = "volumes";
    public static final String STUDY_CODE = StudyAlgorithm.VOL.getCode();

    private VolProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        return new ArrayList<StudyParameterProperty>(0);
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
        // The literal must match the name of the chart's output series, and it equals
        // INPUT_SERIES_VOLUMES.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("volumes"));
        return inputSeriesProperties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
        final SeriesColor[] volumeLinesColors = {new SeriesColor(181, 0x67, 255)};
        // size() is 0 at this point, so the single output series gets position 0.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                VolProperty.STUDY_CODE, OUTPUT_SERIES_VOLUMES, volumeLinesColors,
                DrawType.DRAW_BAR, DrawStyle.STYLE_SOLID));
        return outputSeriesProperties;
    }

    public final static VolProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
