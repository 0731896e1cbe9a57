/*
 * Describes the Aroon oscillator study to the framework: one integer period parameter, the chart's
 * highs and lows series as inputs, and a single line output named main. The lists are built once,
 * when the private constructor runs inside SingletonHolder on the first getInstance call, and are
 * handed to the StudyProperty superclass. AroonOscillatorSettings and AroonOscillator use the
 * codes defined here to look up the parameter, the input series and the output series property.
 */
package com.veldefen.atas.framework.markets.studies.aroonoscillator;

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

/**
 * The property used by {@link AroonOscillator}
 */
public class AroonOscillatorProperty extends StudyProperty {

    //-- INPUT PARAMETERS CODES -----------------------------------------------
    public static final String                  INPUT_PARAMETER_PERIOD        = "period";
    //-- INPUT PARAMETERS CODES -----------------------------------------------

    //-- INPUT SERIES CODES ---------------------------------------------------
    public static final String                  INPUT_SERIES_HIGHS    = "highs";
    /**
     * The highs and lows codes are looked up as output series of ChartProperty, so they must match
     * that property's own series codes.
     */
    public static final String                  INPUT_SERIES_LOWS     = "lows";
    //-- INPUT SERIES CODES ---------------------------------------------------

    //-- OUTPUT SERIES CODES --------------------------------------------------
    public static final String                  OUTPUT_SERIES_MAIN  = "main";
    //-- OUTPUT SERIES CODES --------------------------------------------------

    //-- STUDY CODE -----------------------------------------------------------
    public static final String                  STUDY_CODE      = StudyAlgorithm.AROONOSC.getCode();
    //-- STUDY CODE -----------------------------------------------------------

    //-- STATIC CONTENT -------------------------------------------------------
    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
        // The index is the list size taken before the add, so period becomes parameter 0; its
        // default is 25.
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 25, new IntegerRange(10, 100, 1)));
        return inputParameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(2);
        // The inputs are not new definitions but the chart study's own output series properties,
        // fetched by code, with highs first and then lows.
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        return inputSeries;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
        // The single output is drawn as a solid line in the given color, and its index 0 comes
        // from the size of the still-empty list.
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{new SeriesColor(106, 90, 205)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeries;
    }

    /**
     * Singleton holder of the {@link AroonOscillatorProperty}
     */
    public static class SingletonHolder {
        /**
         * Java defers initializing SingletonHolder until getInstance first reads INSTANCE, so the
         * property and its lists are built exactly once, on first use.
         */
        private static final AroonOscillatorProperty INSTANCE = new AroonOscillatorProperty();

        /**
         * The private constructor stops the holder from being instantiated; only its static field
         * matters.
         */
        private SingletonHolder() {}
    }

    /**
     * @return the instance of the {@link AroonOscillatorProperty}
     */
    public static final AroonOscillatorProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
    //-- STATIC CONTENT -------------------------------------------------------

    /**
     * Creates an instance of {@link AroonOscillatorProperty}.
     */
    private AroonOscillatorProperty() {
        // Private so that the holder's instance is the only one; the three builders run here,
        // once.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }
}
