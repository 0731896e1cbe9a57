package com.veldefen.atas.framework.markets.studies.otf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Class defining OTF settings.
 */
public class OtfSettings
        extends StudyDataSettings {

    /**
     * Highs series.
     */
    private final DoubleSeries sourceHighs;
    
    /**
     * Lows series.
     */
    private final DoubleSeries sourceLows;
    
    /**
     * Constructor, builds current settings from input parameters and series.
     *
     * @param inputParameters Map of input parameters.
     * @param inputSeries     Map of input series.
     */
    public OtfSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        
        // The base class receives the maps before the checks below, so it sees them even when a
        // series is missing.
        super(OtfProperty.getInstance(), inputParameters, inputSeries);

        // get highs input series
        this.sourceHighs = inputSeries.get(OtfProperty.INPUT_SERIES_HIGHS);
        // Both series are required; a missing key or a null value fails construction.
        if (this.sourceHighs == null) {

            throw new IllegalArgumentException("No series: " + OtfProperty.INPUT_SERIES_HIGHS +
                    " specified for study: " + OtfProperty.getInstance().getStudyCode());
        }
        // get lows input series
        this.sourceLows = inputSeries.get(OtfProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {

            throw new IllegalArgumentException("No series: " + OtfProperty.INPUT_SERIES_LOWS +
                    " specified for study: " + OtfProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Builds an OTF settings instance from specified parameters.
     *
     * @param highs  Highs data series.
     * @param lows   Lows data series.
     */
    public OtfSettings(DoubleSeries highs, DoubleSeries lows) {

        // The parameter map is always empty; the series map holds exactly the two given series.
        this(buildInputParameters(), buildInputSeries(highs, lows));
    }

    /**
     * Builds and returns a list of input parameters.
     *
     * @return List of input parameters.
     */
    private static final Map<String, Object> buildInputParameters() {

        // A fresh empty map on each call.
        Map<String, Object> result = new HashMap<String, Object>();

        return result;
    }

    /**
     * Builds and returns a list of input series.
     *
     * @param highs  Highs data series.
     * @param lows   Lows data series.
     *
     * @return List of input series.
     */
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows) {

        // A new map on every call, so callers changing it do not alter these settings.
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

        result.put(OtfProperty.INPUT_SERIES_HIGHS, highs);
        result.put(OtfProperty.INPUT_SERIES_LOWS, lows);

        return result;
    }

    /**
     * Factory method to return an instance matching specified input parameters and series.
     *
     * @param inputParameters Map of input parameters.
     * @param inputSeries     Map of input series.
     * @return Settings matching specified input parameters and series.
     */
    public static final OtfSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {

        // Always constructs a new instance; nothing is reused.
        return new OtfSettings(inputParameters, inputSeries);
    }

    /**
     * Getter for input parameters.
     *
     * @return Input parameters.
     */
    @Override
    public final Map<String, Object> getInputParameters() {

        // Rebuilt on each call rather than returning the map passed to the constructor.
        return buildInputParameters();
    }

    /**
     * Getter for input series.
     *
     * @return Input series.
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {

        // Rebuilt from the stored series, so it always holds exactly highs and lows.
        return buildInputSeries(this.sourceHighs, this.sourceLows);
    }

    /**
     * Getter for highs series.
     *
     * @return Highs series.
     */
    public final DoubleSeries getSourceHighs() {

        return this.sourceHighs;
    }
    
    /**
     * Getter for lows series.
     *
     * @return Lows series.
     */
    public final DoubleSeries getSourceLows() {

        return this.sourceLows;
    }

    /**
     * Returns the minimum number of points required in order to successfully evaluate the indicator using settings.
     *
     * @return Minimum number of points required in order to successfully evaluate the indicator using settings.
     */
    @Override
    public int getSourceMinimumPoints() {

        // Always 1, taken from the shared OTF algorithm.
        return StudyAlgorithm.OTF.getSourceMinimumPoints();
    }
}
