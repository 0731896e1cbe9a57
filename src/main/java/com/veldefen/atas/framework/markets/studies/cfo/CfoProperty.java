/*
 * Describes the CFO study to the framework: its code, two integer inputs maPeriod and regrPeriod,
 * one input series taken from the chart's closes output, and one output series named main, drawn
 * as a solid line. A single lazily created instance is shared through getInstance. Cfo and
 * CfoSettings read parameter names and series properties from it.
 */
package com.veldefen.atas.framework.markets.studies.cfo;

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

public class CfoProperty extends StudyProperty {

    public final static String STUDY_CODE = StudyAlgorithm.CFO.getCode();

    public static final String INPUT_PARAMETER_MA_PERIOD = "maPeriod";
    public static final String INPUT_PARAMETER_REGR_PERIOD = "regrPeriod";
    public static final String OUTPUT_SERIES_MAIN = "main";

    public static final String INPUT_SERIES_CLOSES = "closes";

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
     * on the first getInstance call. JVM class initialization guarantees it is built once.
     */
    public static class SingletonHolder {
        private final static CfoProperty INSTANCE = new CfoProperty();

        private SingletonHolder() {}
    }

    public final static CfoProperty getInstance() {
        return CfoProperty.SingletonHolder.INSTANCE;
    }

    private CfoProperty() {
        // The build methods are static because they run as arguments to super, before the instance
        // exists.
        super(CfoProperty.STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    /**
     * build the list of properties of input parameters
     * 
     * @return list of properties
     */
    private final static List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> icp = new ArrayList<StudyParameterProperty>(2);

        // Each parameter's index is the list size at insertion, so maPeriod gets 0 and regrPeriod
        // gets 1. The defaults 1 and 14 both fall within IntegerRange(1, 100, 1).
        icp.add(new StudyParameterProperty(icp.size(), CfoProperty.STUDY_CODE, CfoProperty.INPUT_PARAMETER_MA_PERIOD,
                Integer.valueOf(1), new IntegerRange(1, 100, 1)));

        icp.add(new StudyParameterProperty(icp.size(), CfoProperty.STUDY_CODE, CfoProperty.INPUT_PARAMETER_REGR_PERIOD,
                Integer.valueOf(14), new IntegerRange(1, 100, 1)));

        return icp;
    }

    /**
     * build the list of properties of input series
     * 
     * @return list of properties
     */
    private final static List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> sps = new ArrayList<StudySeriesProperty>(1);

        // Reuses the chart's closes output property. This works because INPUT_SERIES_CLOSES and
        // ChartProperty.OUTPUT_SERIES_CLOSES are both "closes", and CfoSettings looks up its
        // source series under the same key.
        sps.add(ChartProperty.getInstance().getOutputSeriesProperty(CfoProperty.INPUT_SERIES_CLOSES));

        return sps;
    }

    /**
     * build the list of properties of output series
     * 
     * @return list of properties
     */
    private final static List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> ops = new ArrayList<StudySeriesProperty>(1);

        // The single output is named main, which Cfo uses to look up the series it publishes.
        ops.add(new StudySeriesProperty(ops.size(), CfoProperty.STUDY_CODE, CfoProperty.OUTPUT_SERIES_MAIN,
                new SeriesColor[] { new SeriesColor(47, 79, 79) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

        return ops;
    }

}
