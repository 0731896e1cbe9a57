/*
 * Describes the Rocr100 study to the framework: its code, one integer period parameter, one closes
 * input series and one main output line, all held in a single lazily created instance.
 * Rocr100Settings reads the period and closes keys from parameter maps, and Rocr100 looks up the
 * main output property to get its output series.
 */
package com.veldefen.atas.framework.markets.studies.rocr100;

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
 * <p>StudyProperty implementation for Momentum (Rocr100)
 * study.</p>
 */
public class Rocr100Property extends StudyProperty {

    /**
     * The build methods below read this code; the instance lives in SingletonHolder, so it is
     * built only after this field is set.
     */
    public static final String STUDY_CODE = StudyAlgorithm.ROCR100.getCode();

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_CLOSES = "closes";

    public static final String OUTPUT_SERIES_MAIN = "main";

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);
        // The position passed is list.size(), 0 here, so each entry is indexed by its place in the
        // list.
        list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 999, 1)));
        return list;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        // Reuses the chart's own closes series property instead of defining a new one, so the
        // study input matches that chart output.
        list.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return list;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);
        list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.MAIN_LINE }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return list;
    }

    /**
     * INSTANCE is created when getInstance first touches this holder, not when Rocr100Property
     * loads.
     */
    public static class SingletonHolder {
        private static final Rocr100Property INSTANCE = new Rocr100Property();

        private SingletonHolder() {}
    }

    public static final Rocr100Property getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Rocr100Property() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

}
