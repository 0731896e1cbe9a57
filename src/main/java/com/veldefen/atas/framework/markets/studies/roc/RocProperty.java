/*
 * Describes the rate-of-change study to the framework: code "ROC", one integer period, the closes
 * input series and one drawn output line. It is built once as a lazily created singleton, and its
 * private constructor passes the lists from the static builders to StudyProperty.
 */
package com.veldefen.atas.framework.markets.studies.roc;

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

public class RocProperty extends StudyProperty {

    /**
     * The JVM initialises this holder only when getInstance first touches it, which yields one
     * lazily built instance without explicit locking.
     */
    public static class SingletonHolder {

        private static final RocProperty INSTANCE = new RocProperty();

        private SingletonHolder() {
        }

    }

    public static final String STUDY_CODE = "ROC";

    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String OUTPUT_SERIES_MAIN = "main";

    public static final RocProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(1);

        // The period gets index 0 from the empty list's size, a default of 10 and an IntegerRange
        // built from 1, 999 and 1.
        parameters
                .add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 999, 1)));

        return parameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's closes output property, so this input matches the chart series of
        // that name.
        series.add(ChartProperty.getInstance().getOutputSeriesProperty(
                "closes"));

        return series;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

        // One output with index 0, drawn as a solid line in the default line colour.
        series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.DEFAULT_LINE_COLOR }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return series;
    }

    private RocProperty() {
        // Unlike the RMI property, this also passes 100d to the StudyProperty constructor.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 100d);
    }

}
