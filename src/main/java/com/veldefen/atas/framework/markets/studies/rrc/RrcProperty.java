/*
 * Describes the Rrc study: its code, an integer period parameter defaulting to 20, the chart's
 * closes series as input, and three solid-line outputs. RrcAlgo fills its first target with the
 * regression value and its second and third with that value plus and minus the maximum absolute
 * deviation. Rrc binds targetA, targetB and targetC to those targets in that order. RrcSettings
 * reads the period and closes keys, and the single instance is created lazily through
 * SingletonHolder.
 */
package com.veldefen.atas.framework.markets.studies.rrc;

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
 * <p>StudyProperty implementation for 
 * Rrc study.</p>
 */
public class RrcProperty extends StudyProperty {

    public static final String STUDY_CODE = StudyAlgorithm.RRC.getCode();

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_CLOSES = "closes";

    /**
     * Rrc passes targetA, targetB and targetC as RrcAlgo's first, second and third targets, so
     * changing that mapping swaps which line is the regression and which are the bands.
     */
    public static final String OUTPUT_SERIES_TARGET_A = "targetA";

    public static final String OUTPUT_SERIES_TARGET_B = "targetB";

    public static final String OUTPUT_SERIES_TARGET_C = "targetC";

    private static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
        list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 20, new IntegerRange(1, 999, 1)));
        return list;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        list.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return list;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(3);
        // Each output's position is list.size() at insertion, giving 0, 1 and 2 in the order the
        // series are added.
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_A, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_B, new SeriesColor[] { new SeriesColor(0, 0, 204) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_TARGET_C, new SeriesColor[] { SeriesColor.LOWER_BAND }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return list;
    }

    public static class SingletonHolder {
        /**
         * Built on the first getInstance call, after this class's static fields such as STUDY_CODE
         * are already set.
         */
        private static final RrcProperty INSTANCE = new RrcProperty();

        private SingletonHolder() {}
    }

    public static final RrcProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RrcProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

}
