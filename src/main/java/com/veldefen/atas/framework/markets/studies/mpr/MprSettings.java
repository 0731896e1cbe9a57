/*
 * Holds the settings of the MPR study: a high series and a low series, stored in an input-series
 * map keyed by the MprProperty names and also kept as fields. Both constructors check that both
 * series are present. getInputParameters and getInputSeries build fresh maps on every call, so a
 * caller that changes a returned map leaves the settings untouched.
 */
package com.veldefen.atas.framework.markets.studies.mpr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class MprSettings extends StudyDataSettings {
  
	private static final Map<String, Object> buildInputParameters()  {
		return new HashMap<String, Object>();
	}
  
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
		final Map<String, DoubleSeries> source = new HashMap<String, DoubleSeries>();
		source.put(MprProperty.INPUT_SERIES_HIGHS,sourceHighs);
		source.put(MprProperty.INPUT_SERIES_LOWS,sourceLows);
		return source;
	}
  
    private final DoubleSeries sourceHighs;
    private final DoubleSeries sourceLows;
  
    public MprSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
        super(MprProperty.getInstance(),
        		inputParameters,
        		inputSeries);
        
        // A missing key and a key mapped to null both fail here. For example, new
        // MprSettings(highs, null) stores null under lows, and the second check throws
        // IllegalArgumentException.
        this.sourceHighs=inputSeries.get(MprProperty.INPUT_SERIES_HIGHS);
        if(this.sourceHighs == null) {
            throw new IllegalArgumentException("No series: " + MprProperty.INPUT_SERIES_HIGHS + " specified for study: " + MprProperty.getInstance().getStudyCode());
        }
        this.sourceLows=inputSeries.get(MprProperty.INPUT_SERIES_LOWS);
        if(this.sourceLows == null) {
            throw new IllegalArgumentException("No series: " + MprProperty.INPUT_SERIES_LOWS + " specified for study: " + MprProperty.getInstance().getStudyCode());
        }
    }
  
    public MprSettings(final DoubleSeries sourceHighs, final DoubleSeries sourceLows) {
        this(buildInputParameters(), buildInputSeries(sourceHighs, sourceLows));
    }
    
    public static final MprSettings getInstance(final Map<String, Object> inputParameter, final Map<String, DoubleSeries> inputSeries) {
        return new MprSettings(inputParameter, inputSeries);
    }
  
    @Override
    public final Map<String, Object> getInputParameters() {
    	// There are no parameters, so an empty map is returned each time.
    	return buildInputParameters();
    }
  
    @Override
    public final Map<String, DoubleSeries> getInputSeries() {
    	// Rebuilt from the fields, so it always holds exactly the two series checked at
    	// construction.
    	return buildInputSeries(this.sourceHighs, this.sourceLows);
    }
      
    public final DoubleSeries getSourceHighs() {
        return this.sourceHighs;
    }
  
    public final DoubleSeries getSourceLows() {
        return this.sourceLows;
    }
    
    @Override
    public int getSourceMinimumPoints() {
    	// Delegates to the shared algorithm, so settings and computation report the same minimum.
    	return StudyAlgorithm.MPR.getSourceMinimumPoints();
    }
}
