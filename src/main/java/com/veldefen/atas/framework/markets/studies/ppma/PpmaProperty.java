/*
 * Describes the PPMA study to the framework: its code, one integer input parameter, three input
 * series and one drawn output series. A single instance is created lazily through the holder class
 * and is used by PpmaSettings for parameter lookup and by Ppma to find its output series.
 */
package com.veldefen.atas.framework.markets.studies.ppma;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.StudyParameterProperty;
import unnamed.SeriesColor;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;
import unnamed.StudyProperty;
import unnamed.IntegerRange;

public class PpmaProperty extends StudyProperty {

    public static final String INPUT_PARAMETER_PERIOD = "period";

    public static final String INPUT_SERIES_CLOSES = "closes";
    public static final String INPUT_SERIES_HIGHS = "highs";
    public static final String INPUT_SERIES_LOWS = "lows";

    public static final String OUTPUT_SERIES_MAIN = "main";

    /**
     * Taken from the PPMA algorithm so the descriptor and the algorithm report the same study
     * code.
     */
    public static final String STUDY_CODE = StudyAlgorithm.PPMA.getCode();

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, after
     * PpmaProperty's own statics, so STUDY_CODE is already set when the private constructor uses
     * it.
     */
    public static class SingletonHolder {
        private static final PpmaProperty INSTANCE = new PpmaProperty();

        private SingletonHolder() {}
    }

    private static final List<StudyParameterProperty> buildInputParameters() {
        final List<StudyParameterProperty> result = new ArrayList<>(1);
        // The index comes from result.size(), which is 0 for this first entry; the parameter
        // defaults to 10 and is given an IntegerRange(1, 9999, 1).
        result.add(new StudyParameterProperty(result.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(1, 9999, 1)));
        return result;
    }

    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(3);
        // Input series reuse the chart study's output descriptors, looked up by the same codes
        // that PpmaSettings uses as map keys, in the order closes, highs, lows.
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_HIGHS));
        result.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_LOWS));
        return result;
    }

    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        final List<StudySeriesProperty> result = new ArrayList<>(1);
        // The single output, main, is drawn as a solid line; Ppma retrieves its series through
        // this property via OUTPUT_SERIES_MAIN.
        result.add(new StudySeriesProperty(result.size(), STUDY_CODE, OUTPUT_SERIES_MAIN, new SeriesColor[] { new SeriesColor(0, 153, 51) }, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return result;
    }

    public static final PpmaProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PpmaProperty() {
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
    }

}
