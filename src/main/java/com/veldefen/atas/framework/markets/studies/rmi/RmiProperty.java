/*
 * Describes the RMI study to the framework: its code, the two integer inputs, the closes input
 * series and one drawn output line. It is built once as a lazily created singleton, and its
 * private constructor hands the lists from the static builders to StudyProperty.
 */
package com.veldefen.atas.framework.markets.studies.rmi;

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

public class RmiProperty extends StudyProperty {

    /**
     * The JVM initialises this holder only when getInstance first touches it, which yields one
     * lazily built instance without explicit locking.
     */
    public static class SingletonHolder {

        private static final RmiProperty INSTANCE = new RmiProperty();

        private SingletonHolder() {
        }

    }

    /**
     * Read from the algorithm so the property and StudyAlgorithm.RMI report the same code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.RMI.getCode();

    public static final String INPUT_PARAMETER_PERIOD = "period";
    public static final String INPUT_PARAMETER_MOMENTUM_PERIOD = "momentumPeriod";
    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String OUTPUT_SERIES_MAIN = "main";

    public static final RmiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(2);
        // One-element array used as a mutable counter, giving the parameters consecutive indexes 0
        // and 1.
        final int[] idx = new int[] { 0 };

        // Period defaults to 14 and momentum period to 10; each gets an IntegerRange built from
        // 10, 1000 and 1.
        parameters.add(new StudyParameterProperty(idx[0]++, STUDY_CODE, INPUT_PARAMETER_PERIOD, Integer.valueOf(14), new IntegerRange(Integer
                .valueOf(10), Integer.valueOf(1000), Integer.valueOf(1))));
        parameters.add(new StudyParameterProperty(idx[0]++, STUDY_CODE, INPUT_PARAMETER_MOMENTUM_PERIOD, Integer.valueOf(10), new IntegerRange(Integer
                .valueOf(10), Integer.valueOf(1000), Integer.valueOf(1))));

        return parameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's closes output property, so this input matches the chart series of
        // that name.
        series.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

        return series;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> series = new ArrayList<StudySeriesProperty>(1);

        // The single output has index 0 and is a solid line in colour 0, 153, 51.
        series.add(new StudySeriesProperty(series.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));
        return series;
    }

    private RmiProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

}
