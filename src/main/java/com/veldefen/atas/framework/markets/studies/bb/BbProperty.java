/*
 * Defines the Bollinger Bands study: period and sf parameters, the chart's closes as the one
 * input, and four outputs for the middle line, both bands and the area between them. The static
 * builders run inside the private constructor. The shared instance lives in SingletonHolder, so
 * STUDY_CODE is set before the builders read it.
 */
package com.veldefen.atas.framework.markets.studies.bb;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.DoubleRange;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

/**
 * Definition of all attributes of BollingerBands study.
 * 
 * @see Bb
 * @see BbAlgo
 */
public class BbProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_PARAMETER_SF = "sf";

    public static final String INPUT_SERIES_CLOSES = "closes";

    /**
     * This code names the DifferenceSeries that Bb builds from the upper and lower bands.
     */
    public static final String OUTPUT_SERIES_BOLL = "bollArea";

    public static final String OUTPUT_SERIES_BOLL_DOWN = "bollDown";

    public static final String OUTPUT_SERIES_BOLL_MIDDLE = "middle";

    public static final String OUTPUT_SERIES_BOLL_UP = "bollUp";

    /**
     * Shares the BB algorithm's code, so settings, property and algorithm match.
     */
    public static final String STUDY_CODE = StudyAlgorithm.BB.getCode();

    public BbProperty(BbProperty property) {
        this();
    }

    private BbProperty() {
        super(STUDY_CODE, buildInputParameters(),
            buildInputSeriesProperties(),
            buildOutputSeriesProperties(), true);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> inputParametersProperties = new ArrayList<StudyParameterProperty>(2);
        // Positions come from the list size at insertion: period is 0, with default 20 and range
        // arguments 1, 1000 and 1.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD,
            20, new IntegerRange(1, 1000, 1)));
        // sf takes position 1, with default 2.0 and range arguments 0.1, 9.9 and 0.1; the double
        // literal matches the Double lookup in BbSettings.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_SF,
            2.0D, new DoubleRange(0.1D, 9.9D, 0.1D)));
        return inputParametersProperties;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(4);
        // Outputs take positions 0 to 3 in the order middle, up, down, area; Bb fetches each one
        // by code, not by position.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_BOLL_MIDDLE,
            new SeriesColor[] { new SeriesColor(0x1E, 0x90, 0xFF) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_BOLL_UP,
            new SeriesColor[] { new SeriesColor(0x00, 0x00, 0xCC) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        // The lower band and the area use SeriesColor.DEFAULT, while the middle and upper lines
        // have fixed RGB values.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_BOLL_DOWN,
            new SeriesColor[] { SeriesColor.DEFAULT }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        SeriesColor[] bollColor = new SeriesColor[] { SeriesColor.DEFAULT };

        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_BOLL,
            bollColor, DrawType.DRAW_HISTOGRAM_PAIR, DrawStyle.STYLE_SOLID));
        return outputSeriesProperties;
    }

    public static final BbProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        /**
         * Built on the first initialization of SingletonHolder, that is, on the first getInstance
         * call.
         */
        private static final BbProperty INSTANCE = new BbProperty(null);

        private SingletonHolder() {}
    }
}
