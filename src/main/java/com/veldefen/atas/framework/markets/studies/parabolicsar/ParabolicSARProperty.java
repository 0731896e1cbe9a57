package com.veldefen.atas.framework.markets.studies.parabolicsar;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.DoubleRange;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * Class defining Parabolic SAR property.
 */
public class ParabolicSARProperty
        extends StudyProperty {

    /**
     * Parabolic SAR study code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.SAR.getCode();

    /**
     * Input parameter step.
     */
    public static final String INPUT_PARAMETER_STEP = "step";

    /**
     * Input parameter maximum.
     */
    public static final String INPUT_PARAMETER_MAXIMUM = "maximum";
    
    /**
     * Input series highs.
     */
    public static final String INPUT_SERIES_HIGHS = "highs";
    
    /**
     * Input series lows.
     */
    public static final String INPUT_SERIES_LOWS = "lows";
    
    /**
     * Output series main.
     */
    public static final String OUTPUT_SERIES_MAIN = "main";
    
    /**
     * Constructor.
     *
     * @param dummy Dummy instance for constructor dispatch purpose.
     */
    public ParabolicSARProperty(ParabolicSARProperty dummy) {

        // Public route to construction; the argument is ignored.
        this();
    }

    /**
     * Constructor.
     */
    private ParabolicSARProperty() {

        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

    /**
     * Builds a list of default input parameters for the Parabolic SAR algorithm.
     *
     * @return List of default input for the Parabolic SAR algorithm.
     */
    private static List<StudyParameterProperty> buildInputParameters() {

        // Step defaults to 0.02 and maximum to 0.2, so AF reaches its cap after 9 increments.
        // Positions 0 and 1 come from result.size(), and the keys must match what
        // ParabolicSARSettings reads.
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(2);

        // add step parameter
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_STEP, 0.02d, new DoubleRange(0.01d, 100.0d, 0.001d)));

        // add maximum parameter
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_MAXIMUM, 0.2d, new DoubleRange(0.01d, 100.0d, 0.001d)));

        return result;
    }

    /**
     * Builds a list of input series' properties for the Parabolic SAR algorithm.
     *
     * @return List of input series' properties for the Parabolic SAR algorithm.
     */
    private static List<StudySeriesProperty> buildInputSeriesProperties() {

        // Highs then lows, looked up on the chart's outputs by the same codes the settings use as
        // map keys.
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);

        //TODO: should we associate input series with the series in the instrument's properties?
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));

        return result;
    }

    /**
     * Builds a list of output series' properties for the Parabolic SAR algorithm.
     *
     * @return List of output series' properties for the Parabolic SAR algorithm.
     */
    private static List<StudySeriesProperty> buildOutputSeriesProperties() {

        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// Single output at position 0, drawn as dot signs in a fixed color rather than as a line.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] {new SeriesColor(186, 85, 211)},
		                                   DrawType.DRAW_SIGN, DrawStyle.STYLE_DOT));
        return result;
    }

    /**
     * Keeps a global reference to singleton instance.
     */
    public static class SingletonHolder {

        /**
         * Created once, on the first getInstance call, when the holder class is initialised.
         */
        private static final ParabolicSARProperty INSTANCE = new ParabolicSARProperty(null);

        private SingletonHolder() {}
    }

    /**
     * Returns the singleton instance.
     *
     * @return Singleton instance.
     */
    public static final ParabolicSARProperty getInstance() {

        return SingletonHolder.INSTANCE;
    }
}
