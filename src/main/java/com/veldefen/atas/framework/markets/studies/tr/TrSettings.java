/*
 * Validates and stores the three source series of one study instance; the study has no parameters.
 * Both constructors end in the map-based one, which throws IllegalArgumentException for any
 * missing series. getInputParameters and getInputSeries return newly built maps on every call, so
 * editing a returned map does not touch the settings.
 */
package com.veldefen.atas.framework.markets.studies.tr;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class TrSettings extends StudyDataSettings {
	private static final Map<String, Object> buildInputParameters() {
		// A new empty map each time, since the study declares no parameters.
		return new HashMap<String, Object>();
	}

	private static final Map<String, DoubleSeries> buildInputSeries(
			DoubleSeries highs,
			DoubleSeries lows,
			DoubleSeries closes) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(TrProperty.INPUT_SERIES_HIGHS , highs );
		inputSeries.put(TrProperty.INPUT_SERIES_LOWS  , lows  );		
		inputSeries.put(TrProperty.INPUT_SERIES_CLOSES, closes);
		
		return inputSeries;
	}
	
        private final DoubleSeries sourceHighs;

        private final DoubleSeries sourceLows;

        private final DoubleSeries sourceCloses;

        public TrSettings(Map<String, Object> inputParams, Map<String, DoubleSeries> inputSeries) {
                super(TrProperty.getInstance(), inputParams, inputSeries);
                
                // Series are checked in the order highs, lows, closes, so the exception names the
                // first missing one in that order.
                this.sourceHighs = inputSeries.get(TrProperty.INPUT_SERIES_HIGHS);
                if (this.sourceHighs == null) {
                        throw new IllegalArgumentException("No series: " + TrProperty.INPUT_SERIES_HIGHS + " specified for study: " + TrProperty.getInstance().getStudyCode());
                }
                
                this.sourceLows = inputSeries.get(TrProperty.INPUT_SERIES_LOWS);
                if (this.sourceLows == null) {
                        throw new IllegalArgumentException("No series: " + TrProperty.INPUT_SERIES_LOWS + " specified for study: " + TrProperty.getInstance().getStudyCode());
                }
                
                this.sourceCloses = inputSeries.get(TrProperty.INPUT_SERIES_CLOSES);
                if (this.sourceCloses == null) {
                        throw new IllegalArgumentException("No series: " + TrProperty.INPUT_SERIES_CLOSES + " specified for study: " + TrProperty.getInstance().getStudyCode());
                }
        }
                
    public TrSettings(
            DoubleSeries sourceHighs,
            DoubleSeries sourceLows,
            DoubleSeries sourceCloses) {
    	// Routes the three series through a map so that the null checks live in one constructor
    	// only.
    	this(
    			TrSettings.buildInputParameters(),
    			TrSettings.buildInputSeries(sourceHighs, sourceLows, sourceCloses));
	}

	/**
	 * Builds a new object on every call; no instance is reused.
	 */
	public static final TrSettings getInstance(final Map<String, Object> inputParams, final Map<String, DoubleSeries> inputSeries) {
        return new TrSettings(inputParams, inputSeries);
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getInputParameters()
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return TrSettings.buildInputParameters();
	}

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getInputSeries()
	 */
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// A new map per call, keyed by the TrProperty names and rebuilt from the stored fields.
		return TrSettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses);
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

	/* (non-Javadoc)
	 * @see unnamed.StudyDataSettings#getSourceMinimumPoints()
	 */
	@Override
	public int getSourceMinimumPoints() {
		// TrAlgo returns 2 for any period, so the value passed here does not change the result.
		return StudyAlgorithm.TR.getSourceMinimumPoints(this.period);
	}
}
