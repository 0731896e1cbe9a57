/*
 * Describes the ASI study to the framework: one double limitMove parameter, the chart's opens,
 * highs, lows and closes series as inputs, and a single solid line output named main. The lists
 * are built once, when SingletonHolder is initialized on the first getInstance call. They are
 * passed to the StudyProperty superclass together with an extra 0.0 argument. AsiSettings and Asi
 * look up the parameter, the inputs and the output property through the codes defined here.
 */
package com.veldefen.atas.framework.markets.studies.asi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * The property used by {@link Asi}
 */
public class AsiProperty extends StudyProperty {

    //-- INPUT PARAMETERS CODES -----------------------------------------------
    public static final String                  INPUT_PARAMETER_LIMIT_MOVE        = "limitMove";
    //-- INPUT PARAMETERS CODES -----------------------------------------------

    //-- INPUT SERIES CODES ---------------------------------------------------
    public static final String                  INPUT_SERIES_OPENS     = "opens";
    /**
     * All four input codes are looked up as ChartProperty output series, so they must match that
     * property's series codes.
     */
    public static final String                  INPUT_SERIES_HIGHS     = "highs";
    public static final String                  INPUT_SERIES_LOWS      = "lows";
    public static final String                  INPUT_SERIES_CLOSES    = "closes";
    //-- INPUT SERIES CODES ---------------------------------------------------

    //-- OUTPUT SERIES CODES --------------------------------------------------
    public static final String                  OUTPUT_SERIES_MAIN  = "main";
    //-- OUTPUT SERIES CODES --------------------------------------------------

    //-- STUDY CODE -----------------------------------------------------------
    public static final String                  STUDY_CODE          = StudyAlgorithm.ASI.getCode();
    //-- STUDY CODE -----------------------------------------------------------

    //-- STATIC CONTENT -------------------------------------------------------
    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
        // limitMove is parameter 0 because its index is the list size taken before the add; its
        // default is 3.0.
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_LIMIT_MOVE, 3.0D, new DoubleRange(-9999999999D, 9999999999D, 0.10D)));
        return inputParameters;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        // Capacity 4 fits the four chart series added next, in the order opens, highs, lows,
        // closes.
        final List<StudySeriesProperty> inputSeries = new ArrayList<StudySeriesProperty>(4);
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_OPENS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        inputSeries.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        return inputSeries;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> outputSeries = new ArrayList<StudySeriesProperty>(1);
        // The only output is a solid line at index 0, colored with SeriesColor.q.
        outputSeries.add(new StudySeriesProperty(outputSeries.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.q}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeries;
    }

    /**
     * Singleton holder of the {@link AsiProperty}
     */
    public static class SingletonHolder {
        /**
         * Created lazily: Java initializes SingletonHolder, and so builds the lists, only when
         * getInstance first reads this field.
         */
        private static final AsiProperty INSTANCE = new AsiProperty();

        private SingletonHolder() {}
    }

    /**
     * @return the instance of the {@link AsiProperty}
     */
    public static final AsiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }
    //-- STATIC CONTENT -------------------------------------------------------

    /**
     * Creates an instance of {@link AsiProperty}.
     */
    private AsiProperty() {
        // The three builders run only here, once, for the singleton.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), 0.0);
    }
}
