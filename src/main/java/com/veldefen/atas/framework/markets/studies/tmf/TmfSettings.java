/*
 * Validates and stores the inputs of one study instance: a period and four source series. Both
 * constructors end in the map-based one, which reads each value out of the maps and throws
 * IllegalArgumentException when one is missing. The getters hand these values to Tmf and TmfAlgo.
 * getInputParameters and getInputSeries rebuild new maps from the stored fields on each call, so
 * editing a returned map leaves the settings unchanged.
 */
package com.veldefen.atas.framework.markets.studies.tmf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TmfSettings extends StudyDataSettings {
	/**
	 * Builds a fresh mutable map holding only the period, under the key TmfProperty declares, so
	 * the map-based constructor can read it back.
	 */
	private static final Map<String, Object> buildInputParameters(int period) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		inputParameters.put(TmfProperty.INPUT_PARAMETER_PERIOD, period);
		
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(
			DoubleSeries highs,
			DoubleSeries lows,
			DoubleSeries closes,
			DoubleSeries volumes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(TmfProperty.INPUT_SERIES_HIGHS , highs );
		inputSeries.put(TmfProperty.INPUT_SERIES_LOWS  , lows  );		
		inputSeries.put(TmfProperty.INPUT_SERIES_CLOSES, closes);
		inputSeries.put(TmfProperty.INPUT_SERIES_VOLUMES, volumes);
		
		return inputSeries;
	}
	
	    private final int period;
	
        private final DoubleSeries sourceHighs;

        private final DoubleSeries sourceLows;

        private final DoubleSeries sourceCloses;
        
        private final DoubleSeries sourceVolumes;

        public TmfSettings(Map<String, Object> inputParams, Map<String, DoubleSeries> inputSeries) {
                super(TmfProperty.getInstance(), inputParams, inputSeries);
                
                // The parameter is read through TmfProperty by name and as an Integer rather than
                // straight from the map; a null result stops construction before period is
                // assigned.
                final Integer period = TmfProperty.getInstance().getParameterValue(TmfProperty.INPUT_PARAMETER_PERIOD, inputParams, Integer.class);
                if (period == null) {
                        throw new IllegalArgumentException("No value for paramer: " + TmfProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + TmfProperty.getInstance().getStudyCode());
                }

                // The null check comes first because unboxing a null Integer would throw
                // NullPointerException.
                this.period = period;
                
                // Series are checked in the order closes, highs, lows, volumes, so when several
                // are missing the message names the first of them in that order.
                this.sourceCloses = inputSeries.get(TmfProperty.INPUT_SERIES_CLOSES);
                if (this.sourceCloses == null) {
                        throw new IllegalArgumentException("No series: " + TmfProperty.INPUT_SERIES_CLOSES + " specified for study: " + TmfProperty.getInstance().getStudyCode());
                }
                
                this.sourceHighs = inputSeries.get(TmfProperty.INPUT_SERIES_HIGHS);
                if (this.sourceHighs == null) {
                        throw new IllegalArgumentException("No series: " + TmfProperty.INPUT_SERIES_HIGHS + " specified for study: " + TmfProperty.getInstance().getStudyCode());
                }
                
                this.sourceLows = inputSeries.get(TmfProperty.INPUT_SERIES_LOWS);
                if (this.sourceLows == null) {
                        throw new IllegalArgumentException("No series: " + TmfProperty.INPUT_SERIES_LOWS + " specified for study: " + TmfProperty.getInstance().getStudyCode());
                }
                
                this.sourceVolumes = inputSeries.get(TmfProperty.INPUT_SERIES_VOLUMES);
                if (this.sourceVolumes == null) {
                        throw new IllegalArgumentException("No series: " + TmfProperty.INPUT_SERIES_VOLUMES + " specified for study: " + TmfProperty.getInstance().getStudyCode());
                }
        }
                
    public TmfSettings(
    		int period,
            DoubleSeries sourceHighs,
            DoubleSeries sourceLows,
            DoubleSeries sourceCloses,
            DoubleSeries sourceVolumes) {
    	// Routes the plain values through maps so that both constructors share one set of checks;
    	// period is boxed into the map and read back.
    	this(
    			TmfSettings.buildInputParameters(period),
    			TmfSettings.buildInputSeries(sourceHighs, sourceLows, sourceCloses, sourceVolumes));
	}

	/**
	 * Creates a new settings object on every call; nothing here caches or reuses instances.
	 */
	public static final TmfSettings getInstance(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
        return new TmfSettings(inputParams, inputSeries);
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getInputParameters()
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return TmfSettings.buildInputParameters(this.period);
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getInputSeries()
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return TmfSettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses, this.sourceVolumes);
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getPeriod()
	 */
	@Override
	public final int getPeriod() {
		return this.period;
	}

    public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

    public final DoubleSeries getSourceHighs() {
		return this.sourceHighs;
	}

    public final DoubleSeries getSourceLows() {
		return this.sourceLows;
	}

    public final DoubleSeries getSourceVolumes() {
		return this.sourceVolumes;
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getSourceMinimumPoints()
	 */
	@Override
	public int getSourceMinimumPoints() {
		// Delegates to TmfAlgo, which returns the period itself, so a period of 10 needs 10 source
		// points.
		return StudyAlgorithm.TMF.getSourceMinimumPoints(this.period);
	}
}
