/*
 * Describes the VMA study to the framework as one shared instance: a single integer input period,
 * the chart's closes series as input and one solid line output named main. The three lists are
 * built once, when getInstance first touches the holder class, and passed to the StudyProperty
 * constructor. VmaSettings and Vma read the codes declared here to look up the period, the input
 * series and the output series property.
 */
package com.veldefen.atas.framework.markets.studies.vma;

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

public class VmaProperty extends StudyProperty {

    public final static String STUDY_CODE = StudyAlgorithm.VMA.getCode();
    public final static String INPUT_PARAMETER_PERIOD = "period";
    public final static String INPUT_SERIES_CLOSES = "closes";
    public final static String OUTPUT_SERIES_MAIN = "main";

    private final static List<StudyParameterProperty> buildInputParameters() {

        final List<StudyParameterProperty> p = new ArrayList<StudyParameterProperty>(1);

        // The name literal must equal INPUT_PARAMETER_PERIOD, since VmaSettings reads the value
        // under that constant; the default is 10 within IntegerRange(1, 999, 1).
        p.add(
                new StudyParameterProperty(
                        p.size(),
                        VmaProperty.STUDY_CODE,
                        "period",
                        Integer.valueOf(10),
                        new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))
                )
        );

        return p;

    }

    private final static List<StudySeriesProperty> buildInputSeriesProperties() {

        final List<StudySeriesProperty> p = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's own closes output series as this study's input, so the literal must
        // match a name ChartProperty publishes as well as INPUT_SERIES_CLOSES.
        p.add(
            ChartProperty.getInstance().getOutputSeriesProperty("closes")
        );

        return p;
    }

    private final static List<StudySeriesProperty> buildOutputSeriesProperties() {

        final List<StudySeriesProperty> p = new ArrayList<StudySeriesProperty>(1);

        p.add(
            new StudySeriesProperty(
                p.size(), VmaProperty.STUDY_CODE, VmaProperty.OUTPUT_SERIES_MAIN,
                new SeriesColor[] {
                    SeriesColor.DEFAULT_LINE
                }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID
            )
        );

        return p;

    }

    private VmaProperty() {
        super(
            VmaProperty.STUDY_CODE,
            VmaProperty.buildInputParameters(),
            VmaProperty.buildInputSeriesProperties(),
            VmaProperty.buildOutputSeriesProperties(),
                true
        );
    }

    /**
     * Holder class idiom: INSTANCE is created when the holder is first initialized, on the first
     * getInstance call, after VmaProperty's static codes are set; the JVM runs that initialization
     * once.
     */
    public static class SingletonHolder {
        private static final VmaProperty INSTANCE = new VmaProperty();

        private SingletonHolder() {}
    }

    public final static VmaProperty getInstance() {
        return VmaProperty.SingletonHolder.INSTANCE;
    }

}
