/*
 * Describes the KRI study to the framework: its code, one integer input parameter, one input
 * series taken from the chart's closes output, and one output series drawn as a solid line. A
 * single shared instance is built lazily by the nested holder class and returned by getInstance.
 * KriSettings reads parameters and Kri reads its output series definition through that instance.
 */
package com.veldefen.atas.framework.markets.studies.kri;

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

public class KriProperty extends StudyProperty {

    public static final String STUDY_CODE = StudyAlgorithm.KRI.getCode();

    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String OUTPUT_SERIES_MAIN = "main";

    public static final KriProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);

        // The position comes from the list size, 0 here; the period defaults to 14 within
        // IntegerRange(1, 999, 1).
        parameters.add(new StudyParameterProperty(parameters.size(), KriProperty.STUDY_CODE,
                KriProperty.INPUT_PARAMETER_PERIOD, 14, new IntegerRange(1, 999, 1)));

        return parameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart study's closes series definition instead of declaring a new one.
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(
                KriProperty.INPUT_SERIES_CLOSES));

        return inputSeries;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);

        outputSeries.add(new StudySeriesProperty(outputSeries.size(), KriProperty.STUDY_CODE,
                KriProperty.OUTPUT_SERIES_MAIN, new SeriesColor[] {
                    new SeriesColor(0, 153, 51)
                }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return outputSeries;
    }

    /**
     * Relies on STUDY_CODE being set. That holds because the holder class, and so this
     * constructor, is initialized only after KriProperty's own static fields.
     */
    private KriProperty() {
        super(KriProperty.STUDY_CODE, KriProperty.buildInputParameters(), KriProperty
                .buildInputSeriesProperties(), KriProperty.buildOutputSeriesProperties());
    }

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialization runs that creation once.
     */
    public static class SingletonHolder {

        private static final KriProperty INSTANCE = new KriProperty();

        private SingletonHolder() {}
    }
}
