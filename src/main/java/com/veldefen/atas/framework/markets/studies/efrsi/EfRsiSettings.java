/*
 * Holds the period and the closes series for EFRSI and validates both when built. Settings come
 * either from parameter and series maps, or from a period and a series, which are packed into maps
 * under the EfRsiProperty names. The getters rebuild new maps from the stored values on each call.
 */
package com.veldefen.atas.framework.markets.studies.efrsi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class EfRsiSettings extends StudyDataSettings {
	private final int period;
	private final DoubleSeries sourceCloses;

	public EfRsiSettings(Map<String, Object> parameters, Map<String, DoubleSeries> sourceSeries) {
		super(EfRsiProperty.getInstance(), parameters, sourceSeries);

		// The period is looked up through EfRsiProperty as an Integer, and a null result stops
		// construction before the series is checked.
		Integer rawPeriod = EfRsiProperty.getInstance().getParameterValue(EfRsiProperty.INPUT_PARAMETER_PERIOD, parameters, Integer.class);
		if (rawPeriod == null) { throw new IllegalArgumentException("No value for paramer: " + EfRsiProperty.INPUT_PARAMETER_PERIOD + " specified for study: " + EfRsiProperty.getInstance().getStudyCode()); }
		this.period = rawPeriod;

		this.sourceCloses = sourceSeries.get(EfRsiProperty.INPUT_SERIES_CLOSES);
		// A null series passed to the second constructor ends up as a null map value and also
		// fails here.
		if (this.sourceCloses == null) { throw new IllegalArgumentException("No series: " + EfRsiProperty.INPUT_SERIES_CLOSES + " specified for study: " + EfRsiProperty.getInstance().getStudyCode()); }
	}

	public EfRsiSettings(int period, DoubleSeries sourceCloses) {
		// The int is boxed into the parameter map and then validated like any other map input.
		this(buildInputParameters(period),
			 buildInputSeries(sourceCloses));
	}

	private final static Map<String, Object> buildInputParameters(int period) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put(EfRsiProperty.INPUT_PARAMETER_PERIOD, period);

		return parameters;
	}

	private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		Map<String, DoubleSeries> sourceSeries = new HashMap<String, DoubleSeries>();

		sourceSeries.put(EfRsiProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return sourceSeries;
	}

	public static final EfRsiSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> sourceSeries) {
		return new EfRsiSettings(parameters, sourceSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	public final DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The minimum is period plus 4, for example 18 closes for period 14.
		return StudyAlgorithm.EFRSI.getSourceMinimumPoints(this.period);
	}
}
