/*
 * Holds the two source series the EFI study reads, closes and volumes, and checks at construction
 * that both are present. Settings can be built from raw parameter and series maps, or directly
 * from the two series, which are then packed into a map keyed by the EfiProperty input names. The
 * getters rebuild such maps on demand.
 */
package com.veldefen.atas.framework.markets.studies.efi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EfiSettings extends StudyDataSettings {
	private final DoubleSeries sourceCloses;
	private final DoubleSeries sourceVolumes;

	public EfiSettings(Map<String, Object> parameters, Map<String, DoubleSeries> sourceSeries) {
		super(EfiProperty.getInstance(), parameters, sourceSeries);

		// A null series passed to the two-series constructor becomes a null map value, so it also
		// triggers this exception.
		this.sourceCloses = sourceSeries.get(EfiProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) { throw new IllegalArgumentException("No series: " + EfiProperty.INPUT_SERIES_CLOSES + " specified for study: " + EfiProperty.getInstance().getStudyCode()); }
		
		this.sourceVolumes = sourceSeries.get(EfiProperty.INPUT_SERIES_VOLUMES);
		if (this.sourceVolumes == null) { throw new IllegalArgumentException("No series: " + EfiProperty.INPUT_SERIES_VOLUMES + " specified for study: " + EfiProperty.getInstance().getStudyCode()); }
	}

	public EfiSettings(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
		this(buildInputParameters(),
			 buildInputSeries(sourceCloses, sourceVolumes));
	}

	private final static Map<String, Object> buildInputParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();

		return parameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses, DoubleSeries sourceVolumes) {
		Map<String, DoubleSeries> sourceSeries = new HashMap<String, DoubleSeries>();

		sourceSeries.put(EfiProperty.INPUT_SERIES_CLOSES, sourceCloses);
		sourceSeries.put(EfiProperty.INPUT_SERIES_VOLUMES, sourceVolumes);

		return sourceSeries;
	}

	public static final EfiSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> sourceSeries) {
		return new EfiSettings(parameters, sourceSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// EFI takes no parameters, so each call returns a new empty map.
		return buildInputParameters();
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		// Each call builds a new map, so changes the caller makes to it do not reach the stored
		// series references.
		return buildInputSeries(this.sourceCloses, this.sourceVolumes);
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	public final DoubleSeries getSourceVolumes() {
		return this.sourceVolumes;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Delegates to the algorithm, which needs 2 points.
		return StudyAlgorithm.EFI.getSourceMinimumPoints();
	}
}
