package com.veldefen.atas.framework.markets.studies.otf;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * Class defining OTF property.
 */
public class OtfProperty
        extends StudyProperty {

    /**
     * OTF study code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.OTF.getCode();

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
     * @param object Dummy instance for constructor dispatch purpose.
     */
    public OtfProperty(OtfProperty object) {

        // Public route to construction; the argument is ignored.
        this();
    }

    /**
     * Constructor.
     */
    private OtfProperty() {

        // Parameter, input and output lists are built once here and handed to the base property.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

    /**
     * Builds a list of default input parameters for the OTF algorithm.
     *
     * @return List of default input for the OTF algorithm.
     */
    private static List<StudyParameterProperty> buildInputParameters() {

        // OTF has no tunable parameters, so the list is empty, matching the empty parameter map
        // OtfSettings sends.
        List<StudyParameterProperty> result = new ArrayList<StudyParameterProperty>(0);

        return result;
    }

    /**
     * Builds a list of input series' properties for the OTF algorithm.
     *
     * @return List of input series' properties for the OTF algorithm.
     */
    private static List<StudySeriesProperty> buildInputSeriesProperties() {

        // Highs then lows, looked up on the chart's outputs by the same codes OtfSettings uses as
        // map keys.
        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(2);

        //TODO: should we associate input series with the series in the instrument's properties?
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));

        return result;
    }

    /**
     * Builds a list of output series' properties for the OTF algorithm.
     *
     * @return List of output series' properties for the OTF algorithm.
     */
    private static List<StudySeriesProperty> buildOutputSeriesProperties() {

        List<StudySeriesProperty> result = new ArrayList<StudySeriesProperty>(1);

		// Single output at position 0 (the list size at that moment), drawn as a solid line in the
		// default color.
		result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[]{SeriesColor.DEFAULT},
		                                   DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return result;
    }

    /**
     * Keeps a global reference to singleton instance.
     */
    public static class SingletonHolder {

        /**
         * Created on the first getInstance call, when the holder class is initialised; the JVM
         * runs that initialisation once.
         */
        private static final OtfProperty INSTANCE = new OtfProperty(null);

        private SingletonHolder() {}
    }

    /**
     * Returns the singleton instance.
     *
     * @return Singleton instance.
     */
    public static final OtfProperty getInstance() {

        return SingletonHolder.INSTANCE;
    }
}
