/*
 * Holds the validated inputs of the LGF study: a gama value and a closes series. Both constructors
 * end in the map-based one, which rejects a missing gama or closes with IllegalArgumentException.
 * The map getters rebuild new maps from the final fields, and getSourceMinimumPoints asks
 * StudyAlgorithm.LGF for the minimum length given gama.
 */
package com.veldefen.atas.framework.markets.studies.lgf;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * <p/>
 *         Laguerre Filter Study (LGF)
 */
public class LgfSettings extends StudyDataSettings {
	private final double gama;
	private final DoubleSeries sourceCloses;

	public LgfSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(LgfProperty.getInstance(), inputParameters, inputSeries);
        // The key here is a literal, while buildInputParameters writes
        // LgfProperty.INPUT_PARAMETER_GAMA; the two strings must stay equal.
        Double value = LgfProperty.getInstance().getParameterValue("gama", inputParameters, Double.class);
        if (value == null) {
			throw new IllegalArgumentException("No value for paramer: gama specified for study: "
					+ LgfProperty.getInstance().getStudyCode());
		} else {
			this.gama = value;
		}
		this.sourceCloses = inputSeries.get(LgfProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: closes specified for study: "
					+ LgfProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * For example, (0.5, closes) becomes a map "gama"→0.5 (boxed as Double, matching Double.class)
	 * and a map "closes"→closes, and these then pass through the same checks.
	 */
	public LgfSettings(final double gama, final DoubleSeries sourceCloses) {
		this(buildInputParameters(gama), buildInputSeries(sourceCloses));
	}

	private final static Map<String, Object> buildInputParameters(final double gama) {
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put(LgfProperty.INPUT_PARAMETER_GAMA, gama);
		return parameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries inputCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(LgfProperty.INPUT_SERIES_CLOSES, inputCloses);
		return inputSeries;
	}

	public final static LgfSettings getInstance(Map<String, Object> inputParameters,
			Map<String, DoubleSeries> inputSeries) {
		return new LgfSettings(inputParameters, inputSeries);
	}

	final public double getGama() {
		return gama;
	}

	@Override
	final public Map<String, Object> getInputParameters() {
		// Returns a new map each call; changing it does not change gama.
		return buildInputParameters(gama);
	}

	@Override
	final public Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	final public DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.LGF.getSourceMinimumPoints(gama);
	}
}
