/*
 * Defines the metadata for the ZS study: its code, two input parameters (period and deviation)
 * with defaults and allowed ranges, one input series reused from the chart's "closes" output, and
 * one output series named "main". The private constructor passes the lists from the three static
 * builders to the StudyProperty super-constructor. The holder class creates the single instance,
 * so every caller of getInstance shares one object.
 */
package com.veldefen.atas.framework.markets.studies.zs;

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

/**
 * ZS study meta-properties.
 */
public class ZsProperty extends StudyProperty {
    /**
     * The code is taken from the algorithm registry, so this metadata and StudyAlgorithm.ZS always
     * report the same code, and every property built below is tagged with it.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ZS.getCode();

    /**
     * This name must match an output series defined by ChartProperty, because
     * buildInputSeriesProperties looks the series up by this name.
     */
    public static final String INPUT_SERIES_CLOSES = "closes";

    // Input parameters
    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_DEVIATION = "deviation";

    // Output series
    public static final String OUTPUT_SERIES_MAIN = "main";

    private ZsProperty() {
        // Private, so the only instance is the one held by SingletonHolder, and each builder runs
        // once.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    /**
     * Build list of all input parameters for this study.
     *
     * @return List of parameters
     */
    private static final List<StudyParameterProperty> buildInputParameters() {
        // Each property gets result.size() as its index, so period is 0 and deviation is 1. Adding
        // or reordering entries shifts these indices. Period defaults to 20 and deviation to 2.0,
        // each with its own range object.
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);

        // Input parameter: period
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 20, new IntegerRange(1, 100, 1)));

        // Input parameter: deviation
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_DEVIATION, 2d, new DoubleRange(0.1, 100d, 0.001)));

        return result;
    }

    /**
     * Build list of all input series.
     *
     * @return List of series
     */
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        // The input is the chart's existing series property object, not a new one, so this study's
        // input is the same series that the chart produces as its closes output.
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

        // Input series: closes
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return result;
    }

    /**
     * Build list of all output series.
     *
     * @return List of output series.
     */
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        // A single output at index 0 with one color entry, drawn as a solid line. Zs looks it up
        // through OUTPUT_SERIES_MAIN.
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

        // Output series: main
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return result;
    }

    public static final ZsProperty getInstance() {
        // INSTANCE is built when SingletonHolder is first initialized, which is the first call
        // here. JVM class initialization runs that constructor only once, even when threads race.
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final ZsProperty INSTANCE = new ZsProperty();

        private SingletonHolder() {
        }
    }
}
