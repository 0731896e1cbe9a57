/*
 * Describes the KST study to the framework: nine integer parameters, the chart's closes as the one
 * input series, and two output series drawn as solid lines. A single shared instance is built
 * lazily by the nested holder and returned by getInstance. Kst looks up its two outputs through
 * the OUTPUT_SERIES constants declared here.
 */
package com.veldefen.atas.framework.markets.studies.kst;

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

public class KstProperty extends StudyProperty {

    /**
     * Taken from StudyAlgorithm.KST, so the property and the algorithm share one code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.KST.getCode();

    /**
     * The same key names the chart study's output series that is reused as the input below.
     */
    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String INPUT_PARAMETER_ROC_PERIOD1 = "rocPeriod1";

    public static final String INPUT_PARAMETER_ROC_PERIOD2 = "rocPeriod2";

    public static final String INPUT_PARAMETER_ROC_PERIOD3 = "rocPeriod3";

    public static final String INPUT_PARAMETER_ROC_PERIOD4 = "rocPeriod4";

    public static final String INPUT_PARAMETER_MA_PERIOD1 = "maPeriod1";

    public static final String INPUT_PARAMETER_MA_PERIOD2 = "maPeriod2";

    public static final String INPUT_PARAMETER_MA_PERIOD3 = "maPeriod3";

    public static final String INPUT_PARAMETER_MA_PERIOD4 = "maPeriod4";

    public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";

    public static final String OUTPUT_SERIES_KST = "kst";

    public static final String OUTPUT_SERIES_SIGNAL = "signal";

    public static final KstProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        // Each parameter's position is the list size at insertion, so the order of these lines
        // fixes positions 0 to 8. The defaults are roc periods 10, 15, 20, 30, averaging periods
        // 10, 10, 10, 15 and signal 9, each within IntegerRange(1, 999, 1).
        final List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_ROC_PERIOD1, 10, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_ROC_PERIOD2, 15, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_ROC_PERIOD3, 20, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_ROC_PERIOD4, 30, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_MA_PERIOD1, 10, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_MA_PERIOD2, 10, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_MA_PERIOD3, 10, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_MA_PERIOD4, 15, new IntegerRange(1, 999, 1)));
        parameters.add(new StudyParameterProperty(parameters.size(),STUDY_CODE, INPUT_PARAMETER_SIGNAL_PERIOD, 9, new IntegerRange(1, 999, 1)));
        return parameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(1);
        // Reuses the chart study's closes series definition rather than declaring a new input.
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeries;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(2);
        // The kst series takes position 0 and signal position 1, each with a single color and
        // drawn as a solid line.
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_KST, new SeriesColor[] {new SeriesColor(0, 0, 204)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL, new SeriesColor[] {new SeriesColor(255, 102, 0)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeries;
    }

    /**
     * Uses STUDY_CODE, which is already set because the holder, and so this constructor,
     * initializes only after KstProperty's own static fields.
     */
    private KstProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    /**
     * Defers creating the instance until getInstance first touches this class; JVM class
     * initialization makes that creation happen once.
     */
    public static class SingletonHolder {
        private static final KstProperty INSTANCE = new KstProperty();

        private SingletonHolder() {}
    }
}
