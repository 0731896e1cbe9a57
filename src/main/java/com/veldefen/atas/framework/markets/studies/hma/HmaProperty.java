/*
 * Describes the HMA study to the framework. It declares one integer input parameter, period, one
 * input series taken from the chart's "closes" output, and one solid-line output series named
 * "main", all tagged with the HMA algorithm's code. One shared instance is created lazily through
 * a holder class, and the settings and data classes read their key names and series properties
 * from it.
 */
package com.veldefen.atas.framework.markets.studies.hma;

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

public class HmaProperty extends StudyProperty {

    // # public interface

    public static final String INPUT_PARAMETER_PERIOD =
            "period";

    public static final String INPUT_SERIES_CLOSES =
            "closes";

    public static final String OUTPUT_SERIES_MAIN =
            "main";

    /**
     * The study code comes from the registered HMA algorithm, so the properties and that algorithm
     * always carry the same code.
     */
    public static final String STUDY_CODE =
            StudyAlgorithm.HMA.getCode();

    /**
     * The instance is built the first time SingletonHolder is loaded, which the JVM does once and
     * thread-safely on the first call here.
     */
    public static final HmaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // # private implementation

    private HmaProperty() {
        super(STUDY_CODE,
                buildInputParameters(),
                buildInputSeriesProperties(),
                buildOutputSeriesProperties(),
                true);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> inputParameters =
                new ArrayList<StudyParameterProperty>(1);
        // The index is the list size before adding, so 0 here. The period defaults to 21 and gets
        // an IntegerRange built from 10, 100 and 1.
        inputParameters.add(new StudyParameterProperty(
                inputParameters.size(),
                STUDY_CODE,
                INPUT_PARAMETER_PERIOD,
                21,
                new IntegerRange(10, 100, 1)));
        return inputParameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeriesProperties =
                new ArrayList<StudySeriesProperty>(1);
        // The input reuses the chart's own "closes" series property instead of defining a new one,
        // so HMA input always means the chart close series.
        inputSeriesProperties.add(ChartProperty.getInstance().
                getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> aOutputSeriesProperties =
                new ArrayList<StudySeriesProperty>(1);
        // A single output, index 0, is drawn as a solid line in the standard study-line color.
        aOutputSeriesProperties.add(new StudySeriesProperty(
                aOutputSeriesProperties.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                new SeriesColor[]{SeriesColor.STUDY_LINE},
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return aOutputSeriesProperties;
    }

    public static class SingletonHolder {
        /**
         * Class-initialization laziness means no HmaProperty exists until getInstance is first
         * called.
         */
        private static final HmaProperty INSTANCE = new HmaProperty();

        private SingletonHolder() {}
    }

}
