/*
 * Describes the volume oscillator study as one shared instance: two integer periods, the chart's
 * volumes series as input and one solid line output named main. The lists are built when
 * getInstance first initializes the holder class and are handed to the StudyProperty constructor.
 * VoSettings reads its parameters and series under the constants declared here, and Vo fetches its
 * output series property by OUTPUT_SERIES_MAIN.
 */
package com.veldefen.atas.framework.markets.studies.vo;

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

public class VoProperty extends StudyProperty {

    public final static String STUDY_CODE = StudyAlgorithm.VO.getCode();

    public final static String INPUT_PARAMETER_SHORT_PERIOD = "shortPeriod";
    public final static String INPUT_PARAMETER_LONG_PERIOD = "longPeriod";
    public final static String INPUT_SERIES_VOLUMES = "volumes";

    public final static String OUTPUT_SERIES_MAIN = "main";

    private final static List<StudyParameterProperty> buildInputParameters() {

        final List<StudyParameterProperty> p = new ArrayList<StudyParameterProperty>(2);

        // Entries take their position from p.size() before each add, so the short period is entry
        // 0 and the long period entry 1; moving the adds swaps them.
        p.add(
                new StudyParameterProperty(
                        p.size(),
                        VoProperty.STUDY_CODE,
                        VoProperty.INPUT_PARAMETER_SHORT_PERIOD,
                        Integer.valueOf(8),
                        new IntegerRange(Integer.valueOf(3), Integer.valueOf(100), Integer.valueOf(1))
                )
        );

        // Both periods share IntegerRange(3, 100, 1); nothing here or in VoSettings requires the
        // short one to be below the long one, and the algorithm's min and max handle either order.
        p.add(
                new StudyParameterProperty(
                        p.size(),
                        VoProperty.STUDY_CODE,
                        VoProperty.INPUT_PARAMETER_LONG_PERIOD,
                        Integer.valueOf(14),
                        new IntegerRange(Integer.valueOf(3), Integer.valueOf(100), Integer.valueOf(1))
                )
        );

        return p;

    }

    private final static List<StudySeriesProperty> buildInputSeriesProperties() {

        final List<StudySeriesProperty> p = new ArrayList<StudySeriesProperty>(1);

        // The literal must match both a series ChartProperty publishes and INPUT_SERIES_VOLUMES,
        // under which VoSettings looks the series up.
        p.add(
                ChartProperty.getInstance().getOutputSeriesProperty("volumes")
        );

        return p;
    }

    private final static List<StudySeriesProperty> buildOutputSeriesProperties() {

        final List<StudySeriesProperty> p = new ArrayList<StudySeriesProperty>(1);

        p.add(
                new StudySeriesProperty(
                        p.size(), VoProperty.STUDY_CODE, VoProperty.OUTPUT_SERIES_MAIN,
                        new SeriesColor[]{
                                new SeriesColor(0xA5, 0x2A, 0x2A)
                        }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID
                )
        );

        return p;

    }

    private VoProperty() {
        super(
                VoProperty.STUDY_CODE,
                VoProperty.buildInputParameters(),
                VoProperty.buildInputSeriesProperties(),
                VoProperty.buildOutputSeriesProperties()
        );
    }

    /**
     * INSTANCE is created once, on first access through getInstance, after STUDY_CODE and the
     * other static constants are set.
     */
    public static class SingletonHolder {
        private static final VoProperty INSTANCE = new VoProperty();

        private SingletonHolder() {}
    }

    public final static VoProperty getInstance() {
        return VoProperty.SingletonHolder.INSTANCE;
    }

}
