package com.veldefen.atas.framework.markets.studies.tema;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Low level immutable settings for Triple Exponential Moving Average (TEMA) study instances  
 */
public class TemaSettings extends StudyDataSettings {

	private final int period;

	private final double smoothFactor;
	
	private final DoubleSeries sourceCloses;
	
	/**
     * Constructs a new TemaSettings
     * @param parameters study parameters
     * @param inputSeries input series
     */
    public TemaSettings(Map<String, Object> parameters, Map<String, DoubleSeries> inputSeries) {
    	super(TemaProperty.getInstance(), parameters, inputSeries);
        
        // Values are read through the property, so both constructors share the same lookup and the
        // same null checks.
        final Integer period = TemaProperty.getInstance().getParameterValue(TemaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        // A missing parameter is rejected at construction, so every TemaSettings instance holds a
        // period, a smoothing factor and closes.
        if(period == null){
            throw new IllegalArgumentException("No value for paramer: "+TemaProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+TemaProperty.getInstance().getStudyCode());
        }
        this.period = period;
        
        final Double smoothFactor = TemaProperty.getInstance().getParameterValue(TemaProperty.INPUT_PARAMETER_SMOOTH_FACTOR, parameters, Double.class);
        if(smoothFactor == null){
            throw new IllegalArgumentException("No value for paramer: "+TemaProperty.INPUT_PARAMETER_SMOOTH_FACTOR+" specified for study: "+TemaProperty.getInstance().getStudyCode());
        }
        this.smoothFactor = smoothFactor;
        
        // The closes series is looked up by the code declared in TemaProperty; any other key is
        // ignored.
        final DoubleSeries sourceCloses = inputSeries.get(TemaProperty.INPUT_SERIES_CLOSES);
        if(sourceCloses == null){
        	throw new IllegalArgumentException("No series: "+TemaProperty.INPUT_SERIES_CLOSES+" specified for study: "+TemaProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = sourceCloses;
        
    }
    
    /**
     * Constructs a new TemaSettings
     * @param period TEMA period
     * @param smoothFactor EMA smooth factor
     * @param sourceCloses source closes
     */
    public TemaSettings(int period, double smoothFactor, DoubleSeries sourceCloses) {
        // The values are boxed into maps and then read back, so this constructor goes through the
        // same validation as the map-based one.
        this(buildInputParameters(period, smoothFactor), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int period, double smoothFactor){
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put(TemaProperty.INPUT_PARAMETER_PERIOD, period);
        ret.put(TemaProperty.INPUT_PARAMETER_SMOOTH_FACTOR, smoothFactor);
        return ret;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes){
        Map<String, DoubleSeries> ret = new HashMap<String, DoubleSeries>();
        ret.put(TemaProperty.INPUT_SERIES_CLOSES, closes);
        return ret;
    }

    /**
     * Returns a new instance of TemaSettings
     * @param parameters study parameters
     * @param inputSeries input series
     * @return a new instance of TemaSettings
     */
    public static final TemaSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> inputSeries){
        return new TemaSettings(parameters, inputSeries);
    }
    
    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is built on every call, so changing the returned map leaves these settings
        // unchanged.
        return buildInputParameters(period, smoothFactor);
    }
    
    /**
     * {@inheritDoc}
     * this TEMA has only one input series: the closes
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // A new map on every call, holding only the closes series.
        return buildInputSeries(sourceCloses);
    }
    
	/**
	 * {@inheritDoc}
	 * this is the period for the TEMA study  
	 */
	@Override
	public final int getPeriod() {
		return period;
	}

	public final double getSmoothFactor() {
		return smoothFactor;
	}

	/**
	 * Returns the source data closes for the TEMA study  
	 * @return the source data closes for the TEMA study
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm so the warm-up count is defined in one place: (period - 1) *
		// 3.
		return StudyAlgorithm.TEMA.getSourceMinimumPoints(period);
	}
    
    
}// CLASS END
