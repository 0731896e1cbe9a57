/*
 * Carries one set of study parameters and the closes series, checked and unboxed once at
 * construction into final fields that Tdi reads when it computes. Values arrive either as
 * name-keyed maps, looked up through TdiProperty, or as plain arguments that are first packed into
 * such maps and then go through the same map constructor. getInputParameters and getInputSeries
 * rebuild fresh maps from the fields, so the map form and the field form hold the same values.
 */
package com.veldefen.atas.framework.markets.studies.tdi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TdiSettings extends StudyDataSettings {

    /**
     * Parameter values
     */
    private final int rsiPeriod;

    private final int pricePeriod;

    private final int signalPeriod;

    private final int volatility;

    private final double standardDeviations;

    /**
     * Series
     */
    private final DoubleSeries sourceCloses;

    /**
     * Constructor...
     *
     * @param parameterValues the parameters values
     * @param seriesData      the series data
     */
    public TdiSettings(Map<String, Object> parameterValues, Map<String, DoubleSeries> seriesData) {
        // The superclass receives the raw maps before any of the checks below run.
        super(TdiProperty.getInstance(), parameterValues, seriesData);

        // Each lookup asks TdiProperty for the value under its key as the given type; a null
        // result aborts construction with IllegalArgumentException naming the parameter and the
        // study code.
        Integer pRsiPeriod = TdiProperty.getInstance().getParameterValue(TdiProperty.INPUT_PARAMETER_RSI_PERIOD, parameterValues, Integer.class);
        if (pRsiPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TdiProperty.INPUT_PARAMETER_RSI_PERIOD + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
        // Unboxing is reached only after the null check, so it cannot throw NullPointerException
        // here.
        rsiPeriod = pRsiPeriod;

        Integer pPricePeriod = TdiProperty.getInstance().getParameterValue(TdiProperty.INPUT_PARAMETER_PRICE_PERIOD, parameterValues, Integer.class);
        if (pPricePeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TdiProperty.INPUT_PARAMETER_PRICE_PERIOD + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
        pricePeriod = pPricePeriod;

        Integer pSignalPeriod = TdiProperty.getInstance().getParameterValue(TdiProperty.INPUT_PARAMETER_SIGNAL_PERIOD, parameterValues, Integer.class);
        if (pSignalPeriod == null) {
            throw new IllegalArgumentException("No value for paramer: " + TdiProperty.INPUT_PARAMETER_SIGNAL_PERIOD + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
        signalPeriod = pSignalPeriod;

        Integer pVolatility = TdiProperty.getInstance().getParameterValue(TdiProperty.INPUT_PARAMETER_VOLATILITY, parameterValues, Integer.class);
        if (pVolatility == null) {
            throw new IllegalArgumentException("No value for paramer: " + TdiProperty.INPUT_PARAMETER_VOLATILITY + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
        volatility = pVolatility;

        // Read as Double, matching the Double that buildInputParameters autoboxes into the map.
        Double pStandardDeviations = TdiProperty.getInstance().getParameterValue(TdiProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, parameterValues, Double.class);
        if (pStandardDeviations == null) {
            throw new IllegalArgumentException("No value for paramer: " + TdiProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
        standardDeviations = pStandardDeviations;

        // The closes come straight from the series map by key rather than through TdiProperty, and
        // no other entry in seriesData is read.
        sourceCloses = seriesData.get(TdiProperty.INPUT_SERIES_CLOSES);
        if (sourceCloses == null) {
            throw new IllegalArgumentException("No series: " + TdiProperty.INPUT_SERIES_CLOSES + " specified for study: " + TdiProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Standard constructor...
     *
     * @param rsiPeriod        the rsi period
     * @param pricePeriod      the price period
     * @param signalPeriod     the signal period
     * @param volatility       the volatility
     * @param standardDeviaton the standard deviations
     * @param sourceCloses     the source closes
     */
    public TdiSettings(int rsiPeriod, int pricePeriod, int signalPeriod, int volatility, double standardDeviaton, DoubleSeries sourceCloses) {
        // Delegates so both entry points share one validation path; only sourceCloses can be null
        // here, and a null value stored in the map makes the map constructor throw
        // IllegalArgumentException.
        this(buildInputParameters(rsiPeriod, pricePeriod, signalPeriod, volatility, standardDeviaton), buildInputSeries(sourceCloses));
    }

    /**
     * Builds input parameters map
     *
     * @param rsiPeriod        the rsi period
     * @param pricePeriod      the price period
     * @param signalPeriod     the signal period
     * @param volatility       the volatility
     * @param standardDeviaton the standard deviations
     * @return the parameters
     */
    private static final Map<String, Object> buildInputParameters(int rsiPeriod, int pricePeriod, int signalPeriod, int volatility, double standardDeviaton) {
        // Autoboxing stores the ints as Integer and the double as Double, the types the map
        // constructor requests.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(TdiProperty.INPUT_PARAMETER_RSI_PERIOD, rsiPeriod);
        parameters.put(TdiProperty.INPUT_PARAMETER_PRICE_PERIOD, pricePeriod);
        parameters.put(TdiProperty.INPUT_PARAMETER_SIGNAL_PERIOD, signalPeriod);
        parameters.put(TdiProperty.INPUT_PARAMETER_VOLATILITY, volatility);
        parameters.put(TdiProperty.INPUT_PARAMETER_STANDARD_DEVIATIONS, standardDeviaton);
        return parameters;
    }

    /**
     * Builds map of input series for study
     *
     * @param closes the closes
     * @return the map
     */
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes) {
        Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
        inputSeries.put(TdiProperty.INPUT_SERIES_CLOSES, closes);
        return inputSeries;
    }

    /**
     * Creates instance
     *
     * @param parameterValues the parameter values
     * @param seriesData      the series data
     * @return the instance
     */
    public static final TdiSettings getInstance(Map<String, Object> parameterValues, Map<String, DoubleSeries> seriesData) {
        // Always builds a new object; nothing is cached at this level.
        return new TdiSettings(parameterValues, seriesData);
    }

    /**
     * Returns a new map on every call, so changes a caller makes to it never reach the final
     * fields.
     */
    @Override
    public final Map<String, Object> getInputParameters() {
        return buildInputParameters(rsiPeriod, pricePeriod, signalPeriod, volatility, standardDeviations);
    }

    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        return buildInputSeries(sourceCloses);
    }

    public final int getPricePeriod() {
        return pricePeriod;
    }

    public final int getRsiPeriod() {
        return rsiPeriod;
    }

    public final int getSignalPeriod() {
        return signalPeriod;
    }

    public final DoubleSeries getSourceCloses() {
        return sourceCloses;
    }

    /**
     * Delegates to StudyAlgorithm.TDI with the four integer parameters; standardDeviations takes
     * no part.
     */
    @Override
    public int getSourceMinimumPoints() {
        return StudyAlgorithm.TDI.getSourceMinimumPoints(rsiPeriod, pricePeriod, signalPeriod, volatility);
    }

    public final double getStandardDeviations() {
        return standardDeviations;
    }

    public final int getVolatility() {
        return volatility;
    }

}
