/*
 * Carries the period and the high, low and close series for the VHF study. The map constructor
 * reads the period as an Integer through VhfProperty.getParameterValue and reads each series by
 * its key. It throws IllegalArgumentException for the first missing value, checking period, highs,
 * lows, then closes. The convenience constructor packs its arguments into those maps and
 * delegates. getInputParameters and getInputSeries build new maps from the stored fields, in the
 * form the map constructor reads.
 */
package com.veldefen.atas.framework.markets.studies.vhf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class VhfSettings extends StudyDataSettings {
	
	private final int period;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;
	
	public VhfSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(VhfProperty.getInstance(), inputParameters, inputSeries);
		
		/*
		 * 
		 * Unpack inputs parameters
		 * 
		 * Period
		 */
		final Integer _period = VhfProperty.getInstance().getParameterValue(VhfProperty.INPUT_PARAMETER_PERIOD, inputParameters, Integer.class);
		// A null period is rejected before any series is read.
		if (_period == null) throw new IllegalArgumentException("No value for paramer: " + VhfProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + VhfProperty.getInstance().getStudyCode());
		
		this.period = _period.intValue();
		
		/*
		 * 
		 * Unpack input sources
		 */
		this.sourceHighs = inputSeries.get(VhfProperty.INPUT_SERIES_HIGHS);
		if (this.sourceHighs == null) throw new IllegalArgumentException("No series: " + VhfProperty.INPUT_SERIES_HIGHS + " specified for study: " + VhfProperty.getInstance().getStudyCode());
		
		this.sourceLows = inputSeries.get(VhfProperty.INPUT_SERIES_LOWS);
		if (this.sourceLows == null) throw new IllegalArgumentException("No series: " + VhfProperty.INPUT_SERIES_LOWS + " specified for study: " + VhfProperty.getInstance().getStudyCode());
		
		this.sourceCloses = inputSeries.get(VhfProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) throw new IllegalArgumentException("No series: " + VhfProperty.INPUT_SERIES_CLOSES + " specified for study: " + VhfProperty.getInstance().getStudyCode());	
	}
	
	/**
	 * The period is boxed with Integer.valueOf so that the map constructor's Integer lookup can
	 * read it.
	 */
	public VhfSettings(final int period, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {this(VhfSettings.buildInputParameters(period), VhfSettings.buildInputSeries(sourceHighs, sourceLows, sourceCloses)); }
			
	/*
	 * Build inputs parameters
	 */
	private static final Map<String, Object> buildInputParameters(final int period) {
		
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		
		/*
		 * Period
		 */
		inputParameters.put(VhfProperty.INPUT_PARAMETER_PERIOD, Integer.valueOf(period));
		
		// The map holds only the period entry.
		return inputParameters;
	}
	
	/*
	 * Build inputs series
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		// The keys match those the map constructor reads.
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		
		inputSeries.put(VhfProperty.INPUT_SERIES_HIGHS, sourceHighs);
		inputSeries.put(VhfProperty.INPUT_SERIES_LOWS, sourceLows);
		inputSeries.put(VhfProperty.INPUT_SERIES_CLOSES, sourceCloses);
		
		return inputSeries;
	}
	
	/**
	 * Constructs a new object on every call and does no caching of its own.
	 */
	public static final VhfSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) { return new VhfSettings(inputParameters, inputSeries); }
	
	@Override public final Map<String, Object> getInputParameters() { return VhfSettings.buildInputParameters(this.period); }
	
	@Override public final Map<String, DoubleSeries> getInputSeries() { return VhfSettings.buildInputSeries(this.sourceHighs, this.sourceLows, this.sourceCloses); }
	
	/**
	 * Supplies the period to both VHF compute calls in Vhf.
	 */
	@Override public final int getPeriod() { return this.period; }
	
	public final DoubleSeries getSourceCloses() { return this.sourceCloses; }
	
	public final DoubleSeries getSourceHighs() { return this.sourceHighs; }
	
	public final DoubleSeries getSourceLows() { return this.sourceLows; }
	
	/**
	 * Equals the period. With period 10 at least 10 bars are needed, and a rebuild over 25 bars
	 * writes 16 values, for indices 15 down to 0.
	 */
	@Override public int getSourceMinimumPoints() { return StudyAlgorithm.VHF.getSourceMinimumPoints(this.period); }
	
	

}
