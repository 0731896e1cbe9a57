package com.veldefen.atas.framework.markets.studies.tgma;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

/**
 * Low level immutable settings for TGMA study instances  
 */
public class TgmaSettings extends StudyDataSettings {

	private final int period;
	
	private final int samplingPeriod;
	
	private final DoubleSeries sourceCloses;
	
	/**
     * Constructs a new TgmaSettings
     * @param parameters study parameters
     * @param inputSeries input series
     */
    public TgmaSettings(Map<String, Object> parameters, Map<String, DoubleSeries> inputSeries) {
    	super(TgmaProperty.getInstance(), parameters, inputSeries);
        
        // Values are read through the property, so both constructors share the same lookup and the
        // same null checks.
        final Integer period = TgmaProperty.getInstance().getParameterValue(TgmaProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
        // A missing parameter is rejected at construction, so every TgmaSettings instance holds
        // both periods and closes.
        if(period == null){
            throw new IllegalArgumentException("No value for paramer: "+TgmaProperty.INPUT_PARAMETER_PERIOD+" specified for study: "+TgmaProperty.getInstance().getStudyCode());
        }
        this.period = period;
        
        final Integer samplingPeriod = TgmaProperty.getInstance().getParameterValue(TgmaProperty.INPUT_PARAMETER_SAMPLING_PERIOD, parameters, Integer.class);
        if(samplingPeriod == null){
            throw new IllegalArgumentException("No value for paramer: "+TgmaProperty.INPUT_PARAMETER_SAMPLING_PERIOD+" specified for study: "+TgmaProperty.getInstance().getStudyCode());
        }
        this.samplingPeriod = samplingPeriod;
        
        // The closes series is looked up by the code declared in TgmaProperty; any other key is
        // ignored.
        final DoubleSeries sourceCloses = inputSeries.get(TgmaProperty.INPUT_SERIES_CLOSES);
        if(sourceCloses == null){
        	throw new IllegalArgumentException("No series: "+TgmaProperty.INPUT_SERIES_CLOSES+" specified for study: "+TgmaProperty.getInstance().getStudyCode());
        }
        this.sourceCloses = sourceCloses;
        
    }
    
    /**
     * Constructs a new TgmaSettings
     * @param period TGMA period
     * @param samplingPeriod TGMA sampling period
     * @param sourceCloses source closes
     */
    public TgmaSettings(int period, int samplingPeriod, DoubleSeries sourceCloses) {
        // The values are boxed into maps and then read back, so this constructor goes through the
        // same validation as the map-based one.
        this(buildInputParameters(period, samplingPeriod), buildInputSeries(sourceCloses));
    }

    private static final Map<String, Object> buildInputParameters(int period, int samplingPeriod){
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put(TgmaProperty.INPUT_PARAMETER_PERIOD, period);
        ret.put(TgmaProperty.INPUT_PARAMETER_SAMPLING_PERIOD, samplingPeriod);
        return ret;
    }
    
    private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes){
        Map<String, DoubleSeries> ret = new HashMap<String, DoubleSeries>();
        ret.put(TgmaProperty.INPUT_SERIES_CLOSES, closes);
        return ret;
    }

    /**
     * Returns a new instance of TgmaSettings
     * @param parameters study parameters
     * @param inputSeries input series
     * @return a new instance of TgmaSettings
     */
    public static final TgmaSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> inputSeries){
        return new TgmaSettings(parameters, inputSeries);
    }
    
    @Override
    public final Map<String, Object> getInputParameters() {
        // A new map is built on every call, so changing the returned map leaves these settings
        // unchanged.
        return buildInputParameters(period, samplingPeriod);
    }
    
    /**
     * {@inheritDoc}
     * this TGMA has only one input series: the closes
     */
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
        // A new map on every call, holding only the closes series.
        return buildInputSeries(sourceCloses);
    }
    
	/**
	 * {@inheritDoc}
	 * this is the period for the TGMA study  
	 */
	@Override
	public final int getPeriod() {
		return period;
	}

	public final int getSamplingPeriod() {
		return samplingPeriod;
	}

	/**
	 * Returns the source data closes for the TGMA study  
	 * @return the source data closes for the TGMA study
	 */
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm so the minimum is defined in one place: period +
		// samplingPeriod - 1.
		return StudyAlgorithm.TGMA.getSourceMinimumPoints(period, samplingPeriod);
	}
    
    
}// CLASS END
