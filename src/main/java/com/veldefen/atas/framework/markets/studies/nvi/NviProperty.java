/*
 * Describes the NVI study to the framework: its code, no input parameters, two input series taken
 * from the chart's close and volume outputs, and one output series. The holder class creates a
 * single shared instance lazily. NviSettings passes it to its base class, and Nvi looks up the
 * output series by OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.nvi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class NviProperty extends StudyProperty {

    /**
     * Read from the shared algorithm object, so the property and the algorithm report the same
     * code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.NVI.getCode();

    /**
     * Keys of the settings' input-series map. The same literals select the chart output properties
     * used as inputs below.
     */
    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_VOLUMES = "volumes";

    /**
     * Key used to fetch the single output series property.
     */
    public static final String OUTPUT_SERIES_MAIN = "main";

    private NviProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    public static final NviProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The first getInstance call triggers class initialisation, which runs the constructor. The
     * JVM runs it once, even across threads.
     */
    public static class SingletonHolder {
        private static final NviProperty INSTANCE = new NviProperty();

        private SingletonHolder() {}
    }

    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(0);

        return inputParameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(2);

        // Reuses the chart's own series descriptions, so the inputs name exactly what the chart
        // publishes.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("volumes"));

        return inputSeriesProperties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        // size() is still 0 here, so the main series takes position 0. It is drawn as a solid line
        // in a single color.
        outputSeriesProperties.add(
                new StudySeriesProperty(
                        outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
                        new SeriesColor[] {new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return outputSeriesProperties;
    }

}
