/*
 * Describes the Coppock Curve study to the framework: a code taken from the COP algorithm, three
 * integer period parameters, one closes input series and one drawn output line. The private
 * constructor passes the lists from the static builders to StudyProperty. The builders must be
 * static, because Java allows no instance members in arguments to super. The string constants are
 * the keys CoppockCurveSettings uses to read parameters and series.
 */
package com.veldefen.atas.framework.markets.studies.coppockcurve;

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

/**
 * Coppock Curve
 */
public class CoppockCurveProperty extends StudyProperty {

    /**
     * Code of study
     */
    public final static String STUDY_CODE = StudyAlgorithm.COP.getCode();

    /**
     * Code of output series
     */
    public final static String OUTPUT_SERIES_MAIN = "main";

    /**
     * Codes of input parameters
     */
    public final static String INPUT_PARAMETER_ROC_LONG_PERIOD = "rocLongPeriod";
    public final static String INPUT_PARAMETER_ROC_SHORT_PERIOD = "rocShortPeriod";
    public final static String INPUT_PARAMETER_MA_PERIOD = "maPeriod";

    /**
     * Codes of input series
     */
    public final static String INPUT_SERIES_CLOSES = "closes";

    /**
     * Singleton instance holder
     */
    public static class SingletonHolder {
        /**
         * Built once, when the JVM first initialises SingletonHolder, which happens on the first
         * getInstance call and is thread-safe by class-initialisation rules.
         */
        private static final CoppockCurveProperty INSTANCE = new CoppockCurveProperty();

        private SingletonHolder() {}
    }

    /**
     * Singleton pattern creating instance
     */
    private CoppockCurveProperty() {
        // declare input parameters
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());

    }

    /**
     * Build input parameters
     * 
     * @return
     */
    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> parameters = new ArrayList<StudyParameterProperty>(3);

        // Each parameter's index is the list size just before it is added. That makes the order
        // here significant: short period is 0, long period 1 and moving-average period 2.
        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_ROC_SHORT_PERIOD,
                Integer.valueOf(11), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));

        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_ROC_LONG_PERIOD,
                Integer.valueOf(14), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));

        parameters.add(new StudyParameterProperty(parameters.size(), STUDY_CODE, INPUT_PARAMETER_MA_PERIOD,
                Integer.valueOf(10), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));

        return parameters;
    }

    /**
     * Build input series properties
     * 
     * @return
     */
    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);

        // The closes input reuses ChartProperty's output series property of the same code rather
        // than defining a new one.
        properties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return properties;
    }

    /**
     * Build output series properties
     * 
     * @return
     */
    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);

        // One solid line in a single colour at index 0 under the code main, which CoppockCurve
        // passes to getOutputSeriesProperty to get its output series.
        properties.add(new StudySeriesProperty(properties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(173, 234, 234)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return properties;
    }

    /**
     * Get singleton instance
     * 
     * @return
     */
    public static final CoppockCurveProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
