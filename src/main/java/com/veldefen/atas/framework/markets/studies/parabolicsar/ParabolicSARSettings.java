package com.veldefen.atas.framework.markets.studies.parabolicsar;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Class defining Parabolic SAR settings.
 */
public class ParabolicSARSettings
        extends StudyDataSettings {

    /**
     * Step input parameter.
     */
    private final double step;
    
    /**
     * Maximum input parameter.
     */
    private final double maximum;
    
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
    public ParabolicSARSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
        
        // The base class sees the maps before the checks below run.
        super(ParabolicSARProperty.getInstance(), inputParameters, inputSeries);

        // get step input parameter
        Double step = ParabolicSARProperty.getInstance().getParameterValue(ParabolicSARProperty.INPUT_PARAMETER_STEP,
                                                                           inputParameters, Double.class);
        // When no step value comes back, construction fails here rather than on the unboxing
        // below.
        if (step == null) {

            throw new IllegalArgumentException("No value for paramer: " + ParabolicSARProperty.INPUT_PARAMETER_STEP +
                    " specified for study: " + ParabolicSARProperty.getInstance().getStudyCode());
        }
        // Unboxed only after the null check, so no NullPointerException is thrown here.
        this.step = step;
        
        // get maximum input parameter 
        Double maximum = ParabolicSARProperty.getInstance().getParameterValue(ParabolicSARProperty.INPUT_PARAMETER_MAXIMUM,
                                                                           inputParameters, Double.class);
        // Same rule for maximum.
        if (maximum == null) {

            throw new IllegalArgumentException("No value for paramer: " + ParabolicSARProperty.INPUT_PARAMETER_MAXIMUM +
                    " specified for study: " + ParabolicSARProperty.getInstance().getStudyCode());
        }
        this.maximum = maximum;
        

        // get highs input series
        this.sourceHighs = inputSeries.get(ParabolicSARProperty.INPUT_SERIES_HIGHS);
        // Series are checked after parameters, so input missing both reports the parameter first.
        if (this.sourceHighs == null) {

            throw new IllegalArgumentException("No series: " + ParabolicSARProperty.INPUT_SERIES_HIGHS +
                    " specified for study: " + ParabolicSARProperty.getInstance().getStudyCode());
        }
        // get lows input series
        this.sourceLows = inputSeries.get(ParabolicSARProperty.INPUT_SERIES_LOWS);
        if (this.sourceLows == null) {

            throw new IllegalArgumentException("No series: " + ParabolicSARProperty.INPUT_SERIES_LOWS +
                    " specified for study: " + ParabolicSARProperty.getInstance().getStudyCode());
        }
    }

    /**
     * Builds a SAR settings instance from specified parameters.
     *
     * @param step Step parameter.
     * @param maximum   Maximum parameter.
     * @param sourceHighs  Highs data series.
     * @param sourceLows   Lows data series.
     */
    public ParabolicSARSettings(double step, double maximum, DoubleSeries sourceHighs, DoubleSeries sourceLows) {

        // Parameters are boxed into a map and validated by the map constructor like any other
        // input.
        this(buildInputParameters(step, maximum), buildInputSeries(sourceHighs, sourceLows));
    }

    /**
     * Builds and returns a list of input parameters.
     *
     * @param step Step parameter.
     * @param maximum   Maximum parameter.
     *
     * @return List of input parameters.
     */
    private static Map<String, Object> buildInputParameters(double step, double maximum) {

        // Values are autoboxed to Double, the type the main constructor asks for.
        Map<String, Object> result = new HashMap<String, Object>();

        result.put(ParabolicSARProperty.INPUT_PARAMETER_STEP, step);
        result.put(ParabolicSARProperty.INPUT_PARAMETER_MAXIMUM, maximum);
        
        return result;
    }

    /**
     * Builds and returns a list of input series.
     *
     * @param sourceHighs Highs data series.
     * @param sourceLows Lows data series.
     *
     * @return List of input series.
     */
    private static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceHighs, DoubleSeries sourceLows) {

        // A new map on every call, so callers changing it do not alter these settings.
        Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();

        result.put(ParabolicSARProperty.INPUT_SERIES_HIGHS, sourceHighs);
        result.put(ParabolicSARProperty.INPUT_SERIES_LOWS, sourceLows);

        return result;
    }

    /**
     * Factory method to return an instance matching specified input parameters and series.
     *
     * @param inputParameters Map of input parameters.
     * @param inputSeries     Map of input series.
     * @return Settings matching specified input parameters and series.
     */
    public static final ParabolicSARSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {

        // Always constructs a new instance; nothing is reused.
        return new ParabolicSARSettings(inputParameters, inputSeries);
    }

    /**
     * Getter for input parameters.
     *
     * @return Input parameters.
     */
    @Override
    public final Map<String, Object> getInputParameters() {

        // Rebuilt from the stored values on each call, so the map always holds both keys.
        return buildInputParameters(this.step, this.maximum);
    }

    /**
     * Getter for input series.
     *
     * @return Input series.
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {

        return buildInputSeries(this.sourceHighs, this.sourceLows);
    }

    /**
     * Getter for maximum parameter.
     *
     * @return Maximum parameter.
     */
    public double getMaximum() {

        return this.maximum;
    }
    
    /**
     * Getter for highs series.
     *
     * @return Highs series.
     */
    public DoubleSeries getSourceHighs() {

        return this.sourceHighs;
    }
    
    /**
     * Getter for lows series.
     *
     * @return Lows series.
     */
    public DoubleSeries getSourceLows() {

        return this.sourceLows;
    }

    /**
     * Returns the minimum number of points required in order to successfully evaluate the indicator using settings.
     *
     * @return Minimum number of points required in order to successfully evaluate the indicator using settings.
     */
    @Override
    public int getSourceMinimumPoints() {

        // Both parameters are passed, but the algorithm always answers 3.
        return StudyAlgorithm.SAR.getSourceMinumumPoints(this.step, this.maximum);
    }

    /**
     * Getter for step parameter.
     *
     * @return Step parameter.
     */
    public double getStep() {

        return this.step;
    }

}
