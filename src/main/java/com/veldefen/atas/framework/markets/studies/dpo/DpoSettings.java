/*
 * Holds the validated inputs of one DPO study: an integer period and a closes series. The
 * convenience constructor packs both into maps and delegates to the map constructor, which passes
 * the maps to the base class and then extracts and checks each value. The input getters rebuild
 * fresh maps from the stored fields on every call, so callers never receive the maps given at
 * construction.
 */
package com.veldefen.atas.framework.markets.studies.dpo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class DpoSettings extends StudyDataSettings {

	private static final Map<String, Object> buildInputParameters(
			final int period) {

		final Map<String, Object> ip = new HashMap<String, Object>();

		// The period is keyed under the name declared by DpoProperty so that the map constructor
		// can read it back.
		ip.put(DpoProperty.INPUT_PARAMETER_PERIOD, period);

		return ip;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries sourceCloses) {

		final Map<String, DoubleSeries> is = new HashMap<String, DoubleSeries>();

		is.put(DpoProperty.INPUT_SERIES_CLOSES, sourceCloses);

		return is;
	}

	public static final DpoSettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {

		return new DpoSettings(inputParameters, inputSeries);
	}

	private final int period;
	private final DoubleSeries sourceCloses;

	public DpoSettings(final int period, final DoubleSeries sourceCloses) {
		this(DpoSettings.buildInputParameters(period),
				DpoSettings.buildInputSeries(sourceCloses));
	}

	public DpoSettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		super(DpoProperty.getInstance(), inputParameters, inputSeries);

		// The value is read through DpoProperty's parameter lookup as an Integer; if the period is
		// missing, an IllegalArgumentException is thrown before the series is checked.
		final Integer period = DpoProperty.getInstance()
				.getParameterValue(DpoProperty.INPUT_PARAMETER_PERIOD,
						inputParameters, Integer.class);
		if (period == null) {
			throw new IllegalArgumentException(
					"No value for paramer: "
							+ DpoProperty.INPUT_PARAMETER_PERIOD
							+ " specified for study: "
							+ DpoProperty.getInstance().getStudyCode());
		}
		this.period = period;

		// If the closes series is missing from the map, an IllegalArgumentException is thrown that
		// names the series and the study code.
		this.sourceCloses = inputSeries
				.get(DpoProperty.INPUT_SERIES_CLOSES);
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException(
					"No series: " + DpoProperty.INPUT_SERIES_CLOSES
							+ " specified for study: "
							+ DpoProperty.getInstance().getStudyCode());
		}
	}

	@Override
	public final Map<String, Object> getInputParameters() {

		return DpoSettings.buildInputParameters(this.period);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {

		return DpoSettings.buildInputSeries(this.sourceCloses);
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

        // The minimum point count is delegated to StudyAlgorithm.DPO for the stored period, so the
        // settings and the algorithm share one rule.
        return StudyAlgorithm.DPO.getSourceMinimumPoints(this.period);
    }
}
