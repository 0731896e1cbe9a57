/*
 * Carries the two input series of a volume index study, closes and volumes, and takes no
 * parameters. It can be built from the two series, which are packed into a keyed map, or straight
 * from maps, which the second constructor checks and unpacks. Getters rebuild fresh maps from the
 * stored fields, and getSourceMinimumPoints asks the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.pvi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class PviSettings extends StudyDataSettings {
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;

	private static final Map<String, Object> buildInputParameters() {
		// Returns a new empty map on each call, since the study has no parameters.
		return new HashMap<String, Object>();
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries closes, DoubleSeries volumes) {
		final Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put(PviProperty.INPUT_SERIES_CLOSES, closes);
		series.put(PviProperty.INPUT_SERIES_VOLUMES, volumes);
		return series;
	}
	
	public PviSettings(DoubleSeries closes, DoubleSeries volumes){
		// Goes through the map constructor, so both ways of building settings pass the same
		// checks.
		this(buildInputParameters(), buildInputSeries(closes, volumes));
	}
	
	public static final PviSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> sources) {
		return new PviSettings(parameters, sources);
	}

	public PviSettings(Map<String, Object> parameters, Map<String, DoubleSeries> sources) {
		super(PviProperty.getInstance(), parameters, sources);

		// Each series is required: a missing key, or a key mapped to null, throws
		// IllegalArgumentException naming the series and the study code.
		this.sourceCloses =  sources.get(PviProperty.INPUT_SERIES_CLOSES);
		if(this.sourceCloses == null){
			throw new IllegalArgumentException("No series: " + PviProperty.INPUT_SERIES_CLOSES + " specified for study: " + PviProperty.getInstance().getStudyCode());
		}
		
		this.sourceVolumes = sources.get(PviProperty.INPUT_SERIES_VOLUMES);
		if(this.sourceVolumes == null){
			throw new IllegalArgumentException("No series: " + PviProperty.INPUT_SERIES_VOLUMES + " specified for study: " + PviProperty.getInstance().getStudyCode());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters();
	}
	
	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Returns a new map on each call, built from the stored series.
		return buildInputSeries(this.sourceCloses, this.sourceVolumes);
	}

	public final DoubleSeries getSourceCloses(){
		return sourceCloses;
	}
	
	@Override
	public int getSourceMinimumPoints() {
		// Always 1 with the current algorithm.
		return StudyAlgorithm.PVI.getSourceMinimumPoints();
	}
	
	public final DoubleSeries getSourceVolumes(){
		return sourceVolumes;
	}
}
