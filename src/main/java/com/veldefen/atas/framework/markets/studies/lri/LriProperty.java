/*
 * LriProperty is the one metadata object for the LRI study. It declares a single integer input
 * parameter named period, a single input series that reuses the chart's closes output series
 * property, and a single output series named main, drawn as a solid line with one SeriesColor
 * built from (0, 0, 204). Static helpers build the three lists, and the StudyProperty constructor
 * receives them once, when the lazy holder creates the instance.
 */
package com.veldefen.atas.framework.markets.studies.lri;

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
 * Linear regression indicator(LRI) study properties
 *
 */
public class LriProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taking the code from StudyAlgorithm.LRI puts the property, its parameter and series entries,
     * and the algorithm under one study code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.LRI.getCode();

    private static List<StudyParameterProperty> buildInputParameters() {
        List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(1);
        // The index comes from the list size, which is 0 here, so it matches the entry's position
        // in the list; the period entry is given 14 and IntegerRange(2, 999, 1).
        inputParameters.add(new StudyParameterProperty(
                inputParameters.size(),
                STUDY_CODE,
                LriProperty.INPUT_PARAMETER_PERIOD,
                14,
                new IntegerRange(2, 999, 1)));

        return inputParameters;
    }

    private static List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));

        return inputSeriesProperties;
    }

    private static List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(1);

        SeriesColor[] colors = new SeriesColor[]{new SeriesColor(0, 0, 204)};
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(),
                STUDY_CODE,
                OUTPUT_SERIES_MAIN,
                colors,
                DrawType.DRAW_LINE,
                DrawStyle.STYLE_SOLID));

        return outputSeriesProperties;
    }

    /**
     * The JVM initializes this nested holder only when getInstance first reads INSTANCE, which
     * gives lazy, thread-safe creation without explicit locking.
     */
    public static class SingletonHolder {

        private static final LriProperty INSTANCE = new LriProperty();

        private SingletonHolder() {
        }
    }

    public static final LriProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LriProperty() {
        // Unlike LraProperty, this constructor passes a fifth argument, true, to the StudyProperty
        // constructor.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }
}
