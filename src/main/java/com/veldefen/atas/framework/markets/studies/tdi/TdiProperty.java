/*
 * Describes the study's inputs and outputs: five named parameters with defaults and ranges, one
 * input series borrowed from the chart's closes, and five line-drawn output series. One shared
 * instance is created lazily through SingletonHolder and getInstance. TdiSettings reads it to look
 * up parameter values by name, and Tdi reads it to fetch output series properties by code. The
 * string constants are the keys that both sides must agree on.
 */
package com.veldefen.atas.framework.markets.studies.tdi;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.DoubleRange;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class TdiProperty extends StudyProperty {

    /**
     * Static data...
     */
    public static final String STUDY_CODE = StudyAlgorithm.TDI.getCode();
    /**
     * These names are the map keys TdiSettings reads and writes, so renaming one changes the keys
     * that callers must supply.
     */
    public static final String INPUT_PARAMETER_RSI_PERIOD = "rsiPeriod";
    public static final String INPUT_PARAMETER_PRICE_PERIOD = "pricePeriod";
    public static final String INPUT_PARAMETER_SIGNAL_PERIOD = "signalPeriod";
    public static final String INPUT_PARAMETER_VOLATILITY = "volatility";
    public static final String INPUT_PARAMETER_STANDARD_DEVIATIONS = "standardDeviations";

    /**
     * Same text as the literal passed to ChartProperty in buildInputSeriesProperties, and the key
     * TdiSettings uses to find the closes in its series map.
     */
    public static final String INPUT_SERIES_CLOSES = "closes";

    /**
     * Codes the Tdi constructor passes to getOutputSeriesProperty to obtain each output series.
     */
    public static final String OUTPUT_SERIES_UP = "up";
    public static final String OUTPUT_SERIES_DOWN = "down";
    public static final String OUTPUT_SERIES_MIDDLE = "middle";
    public static final String OUTPUT_SERIES_PRICE = "price";
    public static final String OUTPUT_SERIES_SIGNAL = "signal";

    /**
     * Constructor
     */
    private TdiProperty() {
        // The builders run while the holder initializes, after TdiProperty's own static constants
        // such as STUDY_CODE are set, so every property records the study code.
        super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
    }

    /**
     * Builds the parameters
     *
     * @return the parameters
     */
    private static final List<StudyParameterProperty> buildInputParameters() {
        // Each parameter's index is the list size before it is added, giving rsiPeriod 0 through
        // standardDeviations 4 in insertion order, so reordering these lines renumbers them. The
        // defaults are 13, 2, 3, 34 and 2.0, each at or above the first range value and below the
        // second.
        List<StudyParameterProperty> inputParameters = new ArrayList<StudyParameterProperty>(5);
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_RSI_PERIOD, Integer.valueOf(13), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_PRICE_PERIOD, Integer.valueOf(2), new IntegerRange(Integer.valueOf(2), Integer.valueOf(100), Integer.valueOf(1))));
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_SIGNAL_PERIOD, Integer.valueOf(3), new IntegerRange(Integer.valueOf(3), Integer.valueOf(100), Integer.valueOf(1))));
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_VOLATILITY, Integer.valueOf(34), new IntegerRange(Integer.valueOf(10), Integer.valueOf(100), Integer.valueOf(1))));
        // The only floating-point parameter, with a Double default and a DoubleRange, which is why
        // TdiSettings reads it as Double.class.
        inputParameters.add(new StudyParameterProperty(inputParameters.size(), STUDY_CODE, INPUT_PARAMETER_STANDARD_DEVIATIONS, Double.valueOf(2.0), new DoubleRange(Double.valueOf(0.01), Double.valueOf(100.0), Double.valueOf(0.001))));
        return inputParameters;
    }

    /**
     * Builds the series
     *
     * @return the series
     */
    private static final List<StudySeriesProperty> buildInputSeriesProperties() {
        List<StudySeriesProperty> inputSeriesProperties = new ArrayList<StudySeriesProperty>(1);
        // Reuses the chart's own closes output series property instead of defining a new one.
        inputSeriesProperties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
        return inputSeriesProperties;
    }

    /**
     * Builds the series
     *
     * @return the series
     */
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
        List<StudySeriesProperty> outputSeriesProperties = new ArrayList<StudySeriesProperty>(5);
        // Indices follow list order, so up, down, middle, price and signal get 0 to 4; each is a
        // solid line with a single SeriesColor.
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_UP, new SeriesColor[]{new SeriesColor(165, 42, 42)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_DOWN, new SeriesColor[]{new SeriesColor(65, 105, 225)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_MIDDLE, new SeriesColor[]{new SeriesColor(184, 134, 11)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_PRICE, new SeriesColor[]{new SeriesColor(186, 85, 211)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        outputSeriesProperties.add(new StudySeriesProperty(outputSeriesProperties.size(), STUDY_CODE, OUTPUT_SERIES_SIGNAL, new SeriesColor[]{new SeriesColor(188, 143, 143)}, DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
        return outputSeriesProperties;
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, which getInstance
     * triggers, so under Java class-initialization rules exactly one instance exists.
     */
    public static class SingletonHolder {

        private static final TdiProperty INSTANCE = new TdiProperty();

        private SingletonHolder() {
        }

    }

    /**
     * Instance
     *
     * @return instance
     */
    public static final TdiProperty getInstance() {
        return SingletonHolder.INSTANCE;
    }

}
