/*
 * Defines the ATR study's shape: one integer period parameter, three input series borrowed from
 * the chart study's outputs, and one output line. The static builders run inside the private
 * constructor. The shared instance is created lazily in SingletonHolder, and because that is a
 * separate class, STUDY_CODE is already set when the builders read it.
 */
package com.veldefen.atas.framework.markets.studies.atr;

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
 * Definition of all attributes of Average True Range study.
 * 
 * @see Atr
 * @see AtrAlgo
 */
public class AtrProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";

    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taken from the ATR algorithm, so property, settings and algorithm all use the same study
     * code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ATR.getCode();

    public AtrProperty(AtrProperty property) {
        this();
    }

    private AtrProperty() {
        super(STUDY_CODE, buildInputParameters(),
            buildInputSeriesProperties(),
            buildOutputSeriesProperties(), 0.0);
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> inputParametersProperties = new ArrayList<StudyParameterProperty>(1);
        // A parameter's position is the list size at insertion, here 0; the period defaults to 14,
        // with range arguments 1, 1006 and 1.
        inputParametersProperties.add(new StudyParameterProperty(inputParametersProperties.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 14,
            new IntegerRange(1, 1006, 1)));
        return inputParametersProperties;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(3);
        // Inputs are the chart study's own highs, lows and closes output properties, added in that
        // order.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("highs"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("lows"));
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return inputSeriesProperties;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
        // The single output, main, takes position 0 and is drawn as a solid line in RGB 0x00,
        // 0x99, 0x33.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MAIN,
            new SeriesColor[] { new SeriesColor(0x00, 0x99, 0x33) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeriesProperties;
    }

    public static final AtrProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized, which happens on the first
         * getInstance call.
         */
        private static final AtrProperty INSTANCE = new AtrProperty(null);

        private SingletonHolder() {}
    }
}
